/*
 * Compact banner for a Facebook native ad, inflated from ad_banner_layout in the constructor.
 * onFinishInflate looks up the icon, title, detail, call-to-action, ad-choices and loading views,
 * and leaving the window unregisters the bound ad from its view.
 */
package com.beldezo.app.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.facebook.ads.NativeAd;
import com.wang.avi.AVLoadingIndicatorView;

public class NativeBannerView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private ImageView adChoicesIcon;
    private TextView actionView;
    private NativeAd bindAd;
    private AVLoadingIndicatorView loadingView;

    public NativeBannerView(Context context) {
        this(context, null);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // attachToRoot true makes the banner layout's views children of this view, so the lookups
        // in onFinishInflate find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_layout, this, true);
    }

    public NativeAd getBindAd() {
        return bindAd;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.iv_ad_icon);
        titleView = findViewById(R.id.tv_ad_title);
        detailView = findViewById(R.id.tv_ad_detail);
        actionView = findViewById(R.id.tv_ad_action);
        adChoicesIcon = findViewById(R.id.ad_icon_index);
        loadingView = findViewById(R.id.ad_loading_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check skips unregistering when no ad is bound.
        if (bindAd != null) {
            bindAd.unregisterView();
        }
    }
}
