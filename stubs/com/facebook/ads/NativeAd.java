package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Stand-in for Facebook's Audience Network SDK: a native ad; serves no ad. */
public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private String title;
    private String body;
    private String callToAction;
    private Image icon;
    private Image adChoicesIcon;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Never set here, so every getter returns null; real ones give loaded values.
     */
    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    /** No image is ever served, so the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    /**
     * Only stores the view; the real call wires up clicks and impressions.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
