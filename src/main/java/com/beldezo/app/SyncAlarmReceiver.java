/*
 * Whenever a broadcast arrives, starts LockService through the application context, using plain
 * startService rather than its base class's wakeful start.
 */
package com.beldezo.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class SyncAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SyncAlarmReceiver", "onReceive");
		Context appContext = context.getApplicationContext();
		Intent serviceIntent = new Intent(appContext, LockService.class);
		appContext.startService(serviceIntent);
	}

}
