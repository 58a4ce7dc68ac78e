/*
 * Reports the package name of the app in the foreground. Before Lollipop it asks the activity
 * manager for the top running task. From Lollipop on it replays recent usage events, but only when
 * usage access is granted, and it returns null without that access.
 */
package com.beldezo.app.core;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class TopAppDetector {
  private Context context;
  private ActivityManager activityManager;
  private UsageStatsManager usageStatsManager;
  // The last app seen coming to the front stays the answer until another one does.
  private String lastPackage;

  public TopAppDetector(Context c) {
    this.context = c;
    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }
  }

  public String getTopPackage() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return getTopPackageLegacy();
    } else if (UsageAccessHelper.hasUsageAccess(context)) {
      return getTopPackageFromUsage();
    }
    return null;
  }

  /**
   * Returns an empty string when there is no task or top activity, unlike the null returned by
   * getTopPackage.
   */
  private String getTopPackageLegacy() {
    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
    if (tasks != null && tasks.size() > 0) {
      ComponentName cn = tasks.get(0).topActivity;
      if (cn != null) {
        return cn.getPackageName();
      }
    }
    return "";
  }

  @TargetApi(21) private String getTopPackageFromUsage() {
    long end = System.currentTimeMillis();
    // The window runs from one minute ago to 2.5 s past now. Events come in time order, so the
    // last move to the foreground wins: A at -40 s and then B at -5 s gives B. The result is null
    // until the first such event is seen.
    long begin = end - 60 * 1000;
    UsageEvents usageEvents = usageStatsManager.queryEvents(begin, end + 2500);//2.5s

    // One event object is reused and refilled by getNextEvent for every event.
    UsageEvents.Event event = new UsageEvents.Event();
    if (usageEvents != null) {
      while (usageEvents.hasNextEvent()) {
        usageEvents.getNextEvent(event);
        switch (event.getEventType()) {
          case UsageEvents.Event.MOVE_TO_FOREGROUND:
            lastPackage = event.getPackageName();
            break;
        }
      }
    }
    return lastPackage;
  }
}
