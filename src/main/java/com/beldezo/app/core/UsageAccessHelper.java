/*
 * Checks and requests usage access. hasUsageAccess reads an empty or failed query of all usage
 * stats since time zero as no access, and before Lollipop it always answers yes.
 * openUsageAccessSettings opens the system screen where the user can grant access.
 */
package com.beldezo.app.core;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.List;

public class UsageAccessHelper {

  public static boolean hasUsageAccess(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        UsageStatsManager usageStatsManager =
            (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Any returned stats count as access; the query returns nothing when access is missing.
        long endTime = System.currentTimeMillis();
        List<UsageStats> queryUsageStats =
            usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);
        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Returns false when the settings screen cannot be started; the exception is printed and also
   * logged to Crashlytics.
   */
  public static boolean openUsageAccessSettings(Context context) {
    try {
      Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      e.printStackTrace();

      CrashlyticsCore.getInstance().logException(e);
    }
    return false;
  }
}
