/*
 * Converts density-independent sizes to pixels using the context's current display metrics, and
 * reports the screen size in pixels from the same metrics.
 */
package com.beldezo.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {

    /**
     * Rounds to the nearest pixel, e.g. 2dp at density 3 gives 6.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the density, and Math.round takes the nearest whole pixel,
        // e.g. 1.5dp at density 1.5 is 2.25 and gives 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * As a dimension pixel size: truncated, but at least 1 for any positive value.
     */
    public static int dpToPxSize(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // The cast truncates toward zero, e.g. 2.9 px gives 2. 0.75 px gives 0 here and is raised
        // to 1 below, so a small positive size never vanishes.
        int size = (int) px;
        return size == 0 && px > 0 ? 1 : size;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
