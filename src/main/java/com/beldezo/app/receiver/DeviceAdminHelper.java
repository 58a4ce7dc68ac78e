/*
 * Registers the app as a device administrator and reports changes to that status. requestAdmin
 * opens the system screen that asks the user to activate this receiver, showing an explanation
 * string about protecting against uninstall. removeAdmin and isAdminActive drop or query that
 * activation through DevicePolicyManager. Each static helper catches and prints exceptions, so
 * callers get no error signal, and isAdminActive reports false when the query fails. onEnabled and
 * onDisabled send a Flurry event when the system toggles the activation.
 */
package com.beldezo.app.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alpha.applock.lite.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class DeviceAdminHelper extends DeviceAdminReceiver
{

  public static void requestAdmin(Activity activity)
  {
    try
    {
      // The ComponentName names this receiver class, the same one removeAdmin and isAdminActive
      // use, so all three refer to a single admin component.
      ComponentName devAdminReceiver = new ComponentName(activity, DeviceAdminHelper.class);
      Intent intent = new Intent(
          DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
          devAdminReceiver);
      intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
          activity.getString(R.string.protect_uninstall));
      activity.startActivity(intent);

    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void removeAdmin(Context context)
  {

    try
    {
      ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(new ComponentName(context, DeviceAdminHelper.class));
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static boolean isAdminActive(Context context)
  {
    boolean admin = false;
    try
    {
      admin = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(new ComponentName(context, DeviceAdminHelper.class));
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return admin;
  }

  @Override
  public void onEnabled(Context context, Intent intent) {
    super.onEnabled(context, intent);
    HashMap<String, String> params = new HashMap<>();
    params.put("DeviceActive", "enable");
    FlurryAgent.logEvent("Device admin", params);
  }

  @Override
  public void onDisabled(Context context, Intent intent) {
    super.onDisabled(context, intent);
    HashMap<String, String> params = new HashMap<>();
    params.put("DeviceActive", "disable");
    FlurryAgent.logEvent("Device admin", params);
  }
}
