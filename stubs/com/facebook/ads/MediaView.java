package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for Facebook's Audience Network SDK: ad media area; shows nothing. */
public class MediaView extends FrameLayout {
    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the ad; the real view shows its media.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
