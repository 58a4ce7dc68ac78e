/*
 * Starts LockService whenever a broadcast it is registered for arrives; any exception from
 * startService is swallowed rather than propagated.
 */
package com.beldezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.app.LockService;

public class BootCompletedReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      context.startService(new Intent(context, LockService.class));
    } catch (Exception e)
    {
    }
  }
}
