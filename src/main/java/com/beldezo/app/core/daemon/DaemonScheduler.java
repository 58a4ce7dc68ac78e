/*
 * Arms one repeating wake-up alarm that starts the given service. Every call for the same service
 * class replaces the earlier alarm rather than adding a second one.
 */
package com.beldezo.app.core.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service coming back: a repeating alarm starts it every given number of seconds.
 */
public class DaemonScheduler {

    /**
     * The same PendingIntent each time, so scheduling again replaces the alarm.
     */
    public static void schedule(Context context, Class<? extends Service> serviceClass, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, serviceClass), PendingIntent.FLAG_UPDATE_CURRENT);
        // The long literal keeps the multiplication out of int range limits, e.g. 60 seconds gives
        // 60000 ms. The first start comes one interval from now, measured on elapsed realtime so
        // wall-clock changes do not shift it, and the alarm wakes the device.
        long interval = seconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }
}
