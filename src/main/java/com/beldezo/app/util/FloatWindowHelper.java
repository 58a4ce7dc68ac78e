/*
 * Answers whether the overlay permission is held and opens the screen where it is granted. The API
 * level decides both: from M on the system is asked, and below M the answer comes from the ROM
 * checks alone.
 */
package com.beldezo.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The lock window floats over other apps. From Android M on, and before that on the ROMs that
 * RomUtil names, the user must grant that as a float-window permission of its own.
 */
public class FloatWindowHelper {

    /**
     * True once the lock window may float over other apps, or where the system keeps no such
     * permission.
     */
    public static boolean hasFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // canDrawOverlays reports the user's current grant, so a revoked permission shows up
            // here at once.
            return Settings.canDrawOverlays(context);
        }
        // Below M the answer is true on any ROM that is none of those listed, and false on any
        // listed one.
        return !(RomUtil.isMiui() || RomUtil.isEmui() || RomUtil.isVivo() || RomUtil.isOppo()
                || RomUtil.isFlyme() || RomUtil.isQihu() || RomUtil.isSmartisan());
    }

    /**
     * Opens the screen where the permission is granted: the overlay settings from M on, else the
     * app's details, where those ROMs list it.
     */
    public static void requestFloatWindowPermission(Activity activity) {
        // The package: URI makes the settings screen open on this app's own entry instead of a
        // list of apps.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivity(intent);
    }
}
