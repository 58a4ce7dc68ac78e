/*
 * Custom layout that renders one Facebook native ad in one of seven layouts chosen by the adStyle
 * attribute. The constructor reads the style and inflates the matching layout into itself;
 * onFinishInflate, which runs after that when the view comes from XML, looks up the child views
 * and picks a random loading indicator. bindAd hides the loader, shows the ad sections, fills
 * title, body, media, icons and call-to-action, and registers the view for clicks. Each measure
 * pass resizes the media view to full width at a 1.91:1 ratio.
 */
package com.beldezo.app.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;

public class NativeAdView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private ImageView adChoicesIcon;
    private MediaView mediaView;
    private TextView actionView;
    private View topLayout;
    private View bodyLayout;
    private NativeAd bindAd;
    private AVLoadingIndicatorView loadingView;

    /**
     * Indicator names for AVLoadingIndicatorView, one picked at random per view;
     * BallClipRotatePulseIndicator appears twice, so it is chosen with probability 2 in 7.
     */
    String[] loadingIndicators = {
            "SquareSpinIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallClipRotatePulseIndicator",
            "BallSpinFadeLoaderIndicator",
            "PacmanIndicator",
            "BallClipRotatePulseIndicator",
            "LineScalePartyIndicator"
    };
    private Context context;

    /**
     * Layout style 1 to 7; only styles 1, 3 and 7 look up and fill the detail text view.
     */
    private int style;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NativeAdView);
        style = a.getInt(R.styleable.NativeAdView_adStyle, 1);    // default one style
        a.recycle();
        setClickable(true);
        // Inflating with attachToRoot true adds the layout's views as children of this view, which
        // the findViewById calls in onFinishInflate rely on.
        applyLayoutStyle(style);
    }

    public NativeAdView(Context context) {
        this(context, null);
    }

    /**
     *
     * @param style
     * <p>
     * 1: default style
     * 2: ad_native_layout_two
     * 3: ad_native_layout_three
     * 4. ad_native_layout_four
     * 5. ad_native_layout_five
     * 6. ad_native_layout_six
     * 7. ad_native_layout_seven
     */
    private void applyLayoutStyle(int style) {
        // A value outside 1 to 7 matches no case, so nothing is inflated and the later child
        // lookups return null.
        switch (style) {
            case 1:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_normal, this, true);
                break;
            case 2:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_two, this, true);
                break;
            case 3:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_three, this, true);
                break;
            case 4:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_four, this, true);
                break;
            case 5:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_five, this, true);
                break;
            case 6:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_six, this, true);
                break;
            case 7:
                LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_seven, this, true);
                break;
        }
    }

    /**
     * Needs the child views assigned in onFinishInflate; the top, body, action, title, media and
     * icon views are used without null checks.
     */
    public void bindAd(NativeAd ad) {
        if (loadingView != null) {
            loadingView.hide();
        }
        topLayout.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.VISIBLE);
        bindAd = ad;
        titleView.setText(ad.getAdTitle());
        // detailView is assigned only for these styles, so the body text is set only for them.
        if (style == 1 || style == 3 || style == 7) {
            detailView.setText(ad.getAdBody());
        }
        mediaView.setNativeAd(ad);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), adChoicesIcon);
        actionView.setText(ad.getAdCallToAction());
        // Registering the whole view makes any part of it respond to clicks as the ad.
        ad.registerViewForInteraction(this);
    }

    public NativeAd getBindAd() {
        return bindAd;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLayout = findViewById(R.id.ll_ad_top);
        bodyLayout = findViewById(R.id.fl_ad_body);
        iconView = findViewById(R.id.iv_ad_icon);
        titleView = findViewById(R.id.tv_ad_title);
        if (style == 1 || style == 3 || style == 7) {
            detailView = findViewById(R.id.tv_ad_detail);
        }
        mediaView = findViewById(R.id.ad_media_view);
        adChoicesIcon = findViewById(R.id.ad_icon_index);
        actionView = findViewById(R.id.tv_ad_action);
        loadingView = findViewById(R.id.ad_loading_view);
        if (loadingView != null) {
            int size = loadingIndicators.length;
            // nextInt(size) returns 0 to size - 1, so the index is always within the array.
            int rand = new Random().nextInt(size);
            loadingView.setIndicator(loadingIndicators[rand]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("NativeAdView", "onDetachedFromWindow");
    }

    /**
     * Sets the media view to the full measured width and a height of width / 1.91 truncated; for
     * example 1080 px wide gives 1080 / 1.91 ≈ 565.4, so 565 px. The cast expects FrameLayout
     * parameters, and missing parameters are replaced with wrap_content ones before both sizes are
     * overwritten.
     */
    private void resizeMediaView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = getMeasuredWidth();
        layoutParams.height = (int)(getMeasuredWidth() / 1.91f);
        mediaView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth holds this pass's width when the media
        // view is resized.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resizeMediaView();
    }
}
