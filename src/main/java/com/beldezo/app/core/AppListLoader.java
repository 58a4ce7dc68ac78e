/*
 * Builds the list of launchable apps to choose from. It asks the package manager for every
 * activity that answers a main launcher intent and drops this app itself and entries with an empty
 * package name or label. It keeps one entry per package and marks an entry selected when its
 * package is in the given set.
 */
package com.beldezo.app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.beldezo.app.model.SortableEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppListLoader {
  public static List<SortableEntry> loadLauncherApps(Context context, HashSet<String> lockedItems) {
    List<SortableEntry> result = new ArrayList<>();
    try {
      // Records the packages already added. One package can expose several launcher activities,
      // and only its first one with a label becomes an entry.
      HashSet<String> added = new HashSet<>();
      final PackageManager pm = context.getPackageManager();
      final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

      List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
      for (ResolveInfo resolveInfo : pkgAppsList) {
        String packageName = resolveInfo.activityInfo.packageName;
        if (packageName.equals(context.getPackageName())) continue;

        String label = resolveInfo.loadLabel(pm).toString();//it may be empty sometimes
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(label) && !added.contains(packageName)) {
          SortableEntry entry = new SortableEntry();
          entry.setPackageName(packageName);
          entry.setLabel(label);
          if (lockedItems != null && lockedItems.contains(packageName)) {
            entry.setSelected(true);
          }
          result.add(entry);
          added.add(packageName);
        }
      }
    } catch (Exception e) {
      // Any failure is printed and the entries gathered so far are still returned, so the caller
      // gets a partial or empty list instead of an exception.
      e.printStackTrace();
    }

    return result;
  }
}
