/*
 * Starts LockService each time this receiver gets a broadcast and logs the call; unlike
 * BootCompletedReceiver, it does not catch exceptions from startService.
 */
package com.beldezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldezo.app.LockService;

public class UserPresentReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.v("UserPresentReceiver", "onReceive");
    context.startService(new Intent(context, LockService.class));
  }
}
