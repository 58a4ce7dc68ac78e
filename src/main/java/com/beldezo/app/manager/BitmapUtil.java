/*
 * Helpers that measure bitmaps in kilobytes across Android versions and derive a default cache
 * budget from the launcher icon's size.
 */
package com.beldezo.app.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.alpha.applock.lite.R;

/**
 * bitmap size util
 *
 */
public class BitmapUtil {

    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Twenty times the launcher icon's size in kilobytes. A 192x192 ARGB_8888 icon is 144 KB,
     * giving 2880. Returns 2 * 1024 (2 MB) when the icon is not a BitmapDrawable.
     */
    public static int defaultCacheSize(Context context) {
        int maxCacheSize = 2 * 1024;
        int numberOfCachedViews = 20;
        Resources res = context.getResources();
        if (res != null) {
            // The icon is loaded as a resource drawable, so the bitmap measured depends on which
            // density variant the device resolves.
            Drawable drawable = res.getDrawable(R.mipmap.ic_launcher);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                return getBitmapSize(bitmapDrawable.getBitmap()) * numberOfCachedViews;
            }

        }
        return maxCacheSize;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        Log.i("getBitmapSize", "Height: " + bitmap.getHeight());
        // KitKat and later report the allocated buffer size, which can exceed the pixel data of a
        // reused bitmap; Honeycomb MR1 up to KitKat use getByteCount; older versions multiply row
        // bytes by height. Integer division truncates to whole kilobytes.
        return isKitKatOrLater() ? bitmap.getAllocationByteCount()/1024 :
                isHoneycombMr1OrLater() ? bitmap.getByteCount()/1024 : bitmap.getRowBytes() * bitmap.getHeight()/1024;
    }
}
