/*
 * Shows a large preview of the one theme passed as the "Theme" extra. It lets the user either
 * apply that theme or, for a res type 2000 theme whose package is not installed, download that
 * package. Applying switches ThemeManager's current theme. For theme type 100 with no stored PIN
 * hash, it instead opens ChangePasswordActivity and waits for its result before confirming and
 * closing. onResume recomputes the download-or-apply state, so after the package is installed the
 * button reads apply.
 */
package com.beldezo.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alpha.applock.lite.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.ad.view.NativeBannerView;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.DimenUtils;
import com.beldezo.app.util.FeedbackHelper;
import com.beldezo.app.util.ToastUtil;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button applyButton;
    private ImageView previewView;
    private ImageView closeButton;
    /**
     * Set in onResume and read by onClick, so the button's label and its action come from the same
     * value.
     */
    private boolean needsDownload;
    private Theme theme;
    private NativeBannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        // Callers must supply this extra, because initViews immediately reads the theme's preview
        // URL from it.
        theme = getIntent().getParcelableExtra("Theme");
        initViews();
        FlurryAgent.logEvent("ThemeDetailActivity");
    }

    @Override
    @SuppressWarnings("deprecation")
	protected void initViews() {
        super.initViews();
        applyButton = (Button) findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        previewView = (ImageView) findViewById(R.id.iv_preview);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The size depends only on screen width, so the aspect ratio is the same everywhere. On a
        // 1080-wide screen the preview is 742 x 1320 px (742.5 truncated).
        final int screenWidth = DimenUtils.getScreenWidth(this);
        lp.width = (int) (screenWidth * 742.5f / 1080);
        lp.height = (int) (screenWidth * 1320f / 1080);
        previewView.setLayoutParams(lp);
        // Loads the preview as an ARGB_8888 bitmap center-cropped into the sized view, with the
        // bundled theme_preview drawable shown until the load finishes.
        Glide.with(this).load(theme.getPreviewUrl()).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).centerCrop().placeholder(R.drawable.theme_preview).into(previewView);
        // Center the close button on the preview's top-left corner
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Subtracting half the button's size puts its center on the corner. For example, a
                // preview left of 100 and a 40 px wide button give a left of 80. The listener is
                // never removed, so this runs after every layout pass.
                int left = previewView.getLeft() - closeButton.getWidth() / 2;
                int top = previewView.getTop() - closeButton.getHeight() / 2;
                Log.i("onGlobalLayout", "left:" + left);
                Log.i("onGlobalLayout", "top:" + top);
                // Positions the button with layout() directly instead of through its layout
                // params.
                closeButton.layout(left, top, left + closeButton.getWidth(), top + closeButton.getHeight());
            }
        });
        bannerView = (NativeBannerView) findViewById(R.id.bannerView);
        AdManager.getInstance().notifyListener("", new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        needsDownload = isDownloadRequired();
        applyButton.setText(needsDownload ? R.string.download : R.string.apply);
    }

    /**
     * True only for a res type 2000 theme whose package is not installed. A null theme never needs
     * a download.
     */
    private boolean isDownloadRequired() {
        return theme != null && theme.getResType() == 2000 && !FeedbackHelper.isInstalled(getApplicationContext(), theme.getPackageName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_apply:
                if (needsDownload) {
                    FeedbackHelper.downloadApp(this, theme.getPackageName());
                } else {
                    applyTheme();
                }
                break;
            case R.id.iv_close:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    private void applyTheme() {
        // The id from before the switch is handed to ChangePasswordActivity along with
        // intent_restore_theme true.
        int previousThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
        ThemeManager.getInstance().switchTheme(theme.getId());
        // For theme type 100 with no stored PIN hash, the user is sent to setup in mode 0 and the
        // method returns before the toast. By then the theme has already been switched.
        if (theme.getThemeType() == 100) {
            String password = AppLockerPrefs.getPinPassword(getApplicationContext());
            boolean pwdNotSet = TextUtils.isEmpty(password);
            if (pwdNotSet) {
                ThemeManager.getInstance().switchTheme(theme.getId());
                openChangePassword(0, pwdNotSet, previousThemeId);
                return;
            }
        }
        ToastUtil.show(this, R.string.apply_theme);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ThemeId", "" + theme.getId());
        params.put("ThemeName", theme.getName());
        FlurryAgent.logEvent("Theme switch", params);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openChangePassword(int mode, boolean setUp, int preThemeId) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("intent_mode", mode);
        intent.putExtra("intent_setUp", setUp);
        intent.putExtra("intent_pre_theme_id", preThemeId);
        intent.putExtra("intent_restore_theme", true);
        // The result comes back to onActivityResult under request code 300.
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen shows the toast and closes only on an OK result for request 300 whose data
        // carries setUpSuccessfull set to true. Any other outcome leaves it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 300) {
                if (data != null) {
                    boolean setUpSuccessfull = data.getBooleanExtra("setUpSuccessfull", false);
                    if (setUpSuccessfull) {
                        ToastUtil.show(this, R.string.apply_theme);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().removeAd("");
    }
}
