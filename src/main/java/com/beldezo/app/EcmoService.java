/*
 * The call order matters: the kept service calls attach first, and only then is this service
 * started, whose onCreate claims the id, drops it and stops itself in one pass, so it never stays
 * alive past creation.
 */
package com.beldezo.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * From API 18 to 24 a foreground service must show a notification. The attached service goes to
 * the foreground under NOTIFICATION_ID; this service then takes the same id to the foreground and
 * leaves it again, which removes the notification while the attached service stays in front.
 */
public class EcmoService extends Service {

    static final int NOTIFICATION_ID = 1220;

    public static void attach(Service service) {
        // An empty Notification is enough, because EcmoService removes it again under the same id.
        service.startForeground(NOTIFICATION_ID, new Notification());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, new Notification());
        // true removes the notification. stopSelf then ends this service, and onBind returning
        // null means it is never bound.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
