package com.beldezo.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class SyncAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SyncAlarmReceiver", "onReceive");
		Context context_ = context.getApplicationContext();
		Intent serviceIntent = new Intent(context_, LockService.class);
		context_.startService(serviceIntent);
	}

}
