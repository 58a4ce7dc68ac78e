package com.beldezo.app;

import com.alpha.applock.lite.R;

/**
 * Attribute sets that the app's views read from their layouts.
 */
public class AttrIds {
    public static class Styleable {
        /** NativeAdView's app:adStyle, 1 to 7. */
        public static final int[] AdViewStyle = R.styleable.NativeAdView;
    }
}
