/*
 * Forwards each window-state change of another app, or of one of this app's own activities, to
 * LockService as a start command carrying the package name, so LockService learns which app is in
 * front. The static runningService is set when the system connects the service and cleared on
 * destroy, which lets toggle turn a live instance off directly. isEnabled instead reads the secure
 * settings list of enabled services, so it answers even when no instance runs in this process.
 */
package com.beldezo.app;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Tells LockService which app comes to the front, from window changes, where usage access is not
 * to be had.
 */
public class AccessibilityHelperService extends AccessibilityService {

    /**
     * Non-null only between onServiceConnected and onDestroy; toggle relies on this to know
     * whether disableSelf has an instance to act on.
     */
    private static AccessibilityHelperService runningService;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        runningService = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes count. Events without a package name are dropped here, before
        // toString is called on it below.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null && !isLockWindow(event)) {
            Intent intent = new Intent(this, LockService.class);
            // The action and extra key must match what LockService reads; LockCoreTest asserts
            // these exact strings.
            intent.setAction("accessibility__window_action");
            intent.putExtra("accessibility_packageName", event.getPackageName().toString());
            startService(intent);
        }
    }

    /** The lock window's own events come from this app's package but from none of its activities. */
    private boolean isLockWindow(AccessibilityEvent event) {
        // An event from any other package is an app coming to the front, so it is never taken for
        // the lock window.
        if (!getPackageName().equals(event.getPackageName().toString())) {
            return false;
        }
        try {
            // A class name that resolves to an activity declared by this app means one of its
            // screens is in front, and the event is forwarded. Anything else, such as the
            // overlay's "android.widget.RelativeLayout", throws NameNotFoundException and is
            // skipped.
            getPackageManager().getActivityInfo(
                    new ComponentName(this, String.valueOf(event.getClassName())), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runningService = null;
    }

    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting holds flattened component names, and this is a substring check against it; a
        // null or empty setting means the service is off.
        String self = new ComponentName(context, AccessibilityHelperService.class).flattenToString();
        return !TextUtils.isEmpty(services) && services.contains(self);
    }

    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets a non-activity context, such as a service, start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Turns the running service off where the system lets it (N on); else the user turns it on or
     * off in the accessibility settings.
     */
    public static void toggle(Context context) {
        // disableSelf exists only from N on. With no running instance there is nothing to disable,
        // so the user is sent to settings in either case.
        if (runningService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runningService.disableSelf();
        } else {
            openAccessibilitySettings(context);
        }
    }
}
