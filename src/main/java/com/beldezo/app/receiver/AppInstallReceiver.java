/*
 * Reacts to package broadcasts after the parent's handling has started LockService, then starts
 * LockService again through the application context. A package that is newly installed rather than
 * replaced, and not already locked, opens PackageAddedActivity with its package name, but only
 * while the install-lock preference is on. A package that is fully removed is matched against the
 * loaded themes. If a theme with res type 2000 came from that package, ThemeManager switches to
 * theme 0 or 2, depending on that theme's type.
 */
package com.beldezo.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.beldezo.app.LockService;
import com.beldezo.app.PackageAddedActivity;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;

import java.util.Map;

public class AppInstallReceiver extends BootCompletedReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Context applicationContext = context.getApplicationContext();
		applicationContext.startService(new Intent(applicationContext, LockService.class));

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			Log.i("AppInstallReceiver", "Is app update: " + isUpdate);
			// Updates are ignored here, so the prompt appears only for first installs and only
			// while the install-lock preference is enabled.
			if (isUpdate || !AppLockerPrefs.isLockInstallApp(context))
				return;
			if (!TextUtils.isEmpty(intent.getDataString())) {
				// strip the "package:" prefix
				String packageName = intent.getDataString().substring(8);
				Log.i("AppInstallReceiver", "onReceive: " + packageName);
				if (!AppLockerPrefs.getLockedApps(context).contains(packageName)) {
					Intent mIntent = new Intent(context, PackageAddedActivity.class);
					mIntent.putExtra("intent_extra_package", packageName);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (isUpdate)
				return;
			if (!TextUtils.isEmpty(intent.getDataString())) {
				String packageName = intent.getDataString().substring(8);
				// if the removed package provided a theme, fall back to a built-in one
				for (Map.Entry<String, Theme> entry : ThemeManager.getInstance().getThemes().entrySet()) {
					Theme theme = entry.getValue();
					if (theme.getResType() == 2000) {
						if (packageName.equals(theme.getPackageName())) {
							if (theme.getThemeType() == 100) {
								// Type 100 themes fall back to theme 0 and others to theme 2, the
								// same defaults initialize uses for the two modes. The return
								// stops at the first matching theme.
								ThemeManager.getInstance().switchTheme(0);
							} else {
								ThemeManager.getInstance().switchTheme(2);
							}
							return;
						}
					}
				}
			}
		}
	}
}
