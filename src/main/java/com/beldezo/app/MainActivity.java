/*
 * Runs the home screen and walks the user through granting the access the lock needs. onCreate
 * loads the stored float-window flag and builds the views. When usage access is missing it shows a
 * blocking dialog, and it posts an update check 1600 ms later through checkHandler. The dialog's
 * button opens usage-access settings and starts a 200 ms poll on checkHandler; once access is
 * granted, the poll relaunches onto this existing instance. onResume closes the dialog once usage
 * access or the accessibility service is on, may then ask for the float-window permission, and
 * refreshes the new-theme badge that the theme entry in onClick resets.
 */
package com.beldezo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;

import com.alpha.applock.lite.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.ad.view.NativeAdView;
import com.beldezo.app.core.UsageAccessHelper;
import com.beldezo.app.dialog.LockScreenDialog;
import com.beldezo.app.dialog.RateDialog;
import com.beldezo.app.dialog.UpdateDialog;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.update.UpdateChecker;
import com.beldezo.app.update.UpdateModel;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.DimenUtils;
import com.beldezo.app.util.FloatWindowHelper;

import java.io.IOException;

import okhttp3.Call;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    // Polls until the required permission is granted, then brings this activity back to the front
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 100 is handled. The usage dialog's button posts it first and it is
            // re-posted below, so each tap starts one chain of polls.
            if (msg.what == 100) {
                // waitingAccessibility is set only when usage-access settings could not be opened,
                // and it switches the poll to the accessibility-service check.
                if (waitingAccessibility) {
                    if (AccessibilityHelperService.isEnabled(MainActivity.this)) {
                        // Returning here without re-posting ends the poll once the check passes.
                        restartActivity();
                        return;
                    }
                } else {
                    if (UsageAccessHelper.hasUsageAccess(MainActivity.this)) {
                        restartActivity();
                        return;
                    }
                }
                // Re-posts itself every 200 ms until a check passes or onDestroy removes all
                // pending messages.
                checkHandler.sendMessageDelayed(obtainMessage(100), 200);
            }
        }
    };
    /**
     * Kept so onResume can close it when the user returns from settings with access granted. It
     * stays null when access was already present.
     */
    private AlertDialog usageDialog;
    private boolean waitingAccessibility;

    private NativeAdView adView;
    private CardView adContainer;
    private View newBadge;
    private AlertDialog floatDialog;
    /**
     * Loaded from prefs in onCreate and set true as soon as the float-window dialog's button is
     * tapped, before the request's outcome is known. Once it is true, that dialog is not shown
     * again.
     */
    private boolean floatWindowGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        floatWindowGranted = AppLockerPrefs.isPermitWindow(this);
        initViews();
        showUsageAccessDialog(this);
        // Posting through checkHandler lets onDestroy cancel the pending update check along with
        // any poll.
        checkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }, 1600);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentReceived = true;
        // Reached when restartActivity brings this existing instance forward instead of creating a
        // new one.
        adContainer.setCardElevation(0);
    }

    private boolean newIntentReceived;

    public void showUsageAccessDialog(Context context) {
        // Nothing happens when usage access is already granted, so usageDialog stays null and
        // onResume's dismiss checks are skipped.
        if (!UsageAccessHelper.hasUsageAccess(this)) {
            usageDialog = new AlertDialog.Builder(context).setView(R.layout.dialog_usage_access).create();
            usageDialog.setCanceledOnTouchOutside(false);
            // Back and outside taps cannot close it; it goes away only through onResume or the
            // accessibility check below.
            usageDialog.setCancelable(false);
            usageDialog.show();
            // The layout given to setView is inflated during show(), so the button can be looked
            // up only after that call.
            View tvOk = usageDialog.findViewById(R.id.tv_go);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When usage-access settings open, polling starts. Otherwise the flow falls
                    // back to accessibility settings, opened only if the service is not already
                    // on, and no poll is started here.
                    if (UsageAccessHelper.openUsageAccessSettings(MainActivity.this)) {
                        checkHandler.sendMessageDelayed(checkHandler.obtainMessage(100), 200);
                    } else {
                        waitingAccessibility = true;
                        if (!AccessibilityHelperService.isEnabled(MainActivity.this)) {
                            AccessibilityHelperService.openAccessibilitySettings(MainActivity.this);
                        }
                    }

                }
            });
            // if Accessibility is enabled, skip dialog
            if (AccessibilityHelperService.isEnabled(this)) {
                usageDialog.dismiss();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        overridePendingTransition(0, 0);

        backButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.home);
        findViewById(R.id.ll_apps).setOnClickListener(this);
        findViewById(R.id.ll_theme).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        newBadge = findViewById(R.id.iv_new);
        adView = (NativeAdView) findViewById(R.id.adView);
        adContainer = (CardView) findViewById(R.id.cv_ad_container);
        int startCount = AppLockerPrefs.getStartCount(this);
        loadNativeAd();
        // For example, a start count of 2 always makes this call, while a count of 1 makes it only
        // below Lollipop.
        if (startCount > 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AdManager.getInstance().onAdLoaded("");
        }
        // Both prompts are decided from the same start count read above.
        showRateDialog(startCount);
        showLockScreenNotice(startCount);
        // 2 dp is converted to pixels for the screen density before it becomes the card's
        // elevation.
        int value = DimenUtils.dpToPx(getApplicationContext(), 2.0F);
        adContainer.setCardElevation(value);
        adView.invalidate();
    }

    private void loadNativeAd() {
        AdManager.getInstance().notifyListener("", new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either grant closes the dialog. After the first check dismisses it, isShowing is false,
        // so showFloatWindowDialog runs at most once per resume.
        if (usageDialog != null && usageDialog.isShowing() && UsageAccessHelper.hasUsageAccess(this)) {
            usageDialog.dismiss();
            showFloatWindowDialog();
        }
        if (usageDialog != null && usageDialog.isShowing() && AccessibilityHelperService.isEnabled(this)) {
            usageDialog.dismiss();
            showFloatWindowDialog();
        }
        // Closes the float-window dialog once the flag is set, for example by that dialog's own
        // button.
        if (floatDialog != null && floatDialog.isShowing() && floatWindowGranted) {
            floatDialog.dismiss();
        }
        AdManager.getInstance().notifyListener("", new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

        });
        // The badge shows while fewer themes were seen than now exist. For example, 3 seen and 5
        // available shows it; opening the theme screen stores 5, so the next resume hides it.
        if (AppLockerPrefs.getLastThemeCount(this) < ThemeManager.getInstance().getThemes().size()) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void showFloatWindowDialog() {
        // Shown only while the permission is missing and the flag is still false. floatWindowGranted
        // is loaded from prefs in onCreate.
        if (!FloatWindowHelper.hasFloatWindowPermission(this) && !floatWindowGranted) {
            floatDialog = new AlertDialog.Builder(this).setView(R.layout.dialog_float_window_permit).create();
            floatDialog.setCanceledOnTouchOutside(false);
            floatDialog.setCancelable(false);
            floatDialog.show();
            View tvOk = floatDialog.findViewById(R.id.tv_go);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is persisted so later launches read true in onCreate and skip this
                    // dialog.
                    FloatWindowHelper.requestFloatWindowPermission(MainActivity.this);
                    floatDialog.dismiss();
                    floatWindowGranted = true;
                    AppLockerPrefs.setPermitWindow(MainActivity.this, true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the poll and the delayed update check so neither runs against a destroyed
        // activity.
        checkHandler.removeCallbacksAndMessages(null);
        AdManager.getInstance().removeAd("");
        AdManager.getInstance().removeAd("");
        Glide.get(getApplicationContext()).clearMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting:
                startActivityForResult(new Intent(this, SettingActivity.class), 10001);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.ll_apps:
                startActivity(new Intent(this, AppListActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.ll_theme:
                startActivity(new Intent(this, ThemeActivity.class));
                // Records the theme count at the moment the theme screen opens, which is the value
                // onResume compares against.
                AppLockerPrefs.setLastThemeCount(this, ThemeManager.getInstance().getThemes().size());
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    public void restartActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, the running instance is reused and receives onNewIntent
        // rather than a fresh onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    private void checkForUpdate() {
        UpdateChecker.UpdateCallback callback = new UpdateChecker.UpdateCallback() {

            @Override
            public void onResponse(Call call, UpdateModel model) {
                // The response can arrive after the activity has started finishing. The guard
                // keeps a dialog from being shown then, and a null model is ignored.
                if (!isFinishing() && model != null) {
                    // Only a version code above 100 shows the dialog: 101 shows it, 100 does not.
                    if (model.getVersionCode() > 100) {
                        new UpdateDialog(MainActivity.this).show();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
            }
        };
        // Any exception from creating or starting the check is printed and dropped, so a failed
        // check leaves the home screen unaffected.
        try {
            new UpdateChecker("https://raw.githubusercontent.com/example-user/TestServer/master/applockLite_update.json", callback, getApplicationContext()).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRateDialog(int startCount) {
        // The rate prompt appears only on exactly the 4th and 12th start, and never after the user
        // has rated.
        if ((startCount == 4 || startCount == 12) && !AppLockerPrefs.hasRated(this)) {
            new RateDialog(this).show();
        }
    }

    private void showLockScreenNotice(int startCount) {
        // The notice flag is set right after showing, so later starts skip the dialog even while
        // the lock screen stays off.
        if (startCount > 1 && !AppLockerPrefs.isLockscreenEnabled(this)
                && !AppLockerPrefs.isLockscreenNoticeEnabled(this)) {
            new LockScreenDialog(this).show();
            AppLockerPrefs.setLockscreenNoticeEnabled(this, true);
        }
    }
}
