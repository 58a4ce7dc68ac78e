/*
 * Shows a full-screen panel over the keyguard with a clock, three circular wave gauges for memory,
 * storage and battery, and a settings panel that slides in and holds a switch for this screen.
 * onCreate sets the window type and flags, then initViews finds the views, styles the waves,
 * builds the animations and calls initStats. initStats fills the storage gauge once, registers the
 * battery receiver and loads the running-app list off the main thread. onResume redraws the memory
 * gauge from live figures or from the post-boost figure that startCleanAnimation stores in
 * LockApplication. onDestroy releases the receiver, animators, ad and popup.
 */
package com.beldezo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.gelitenight.waveview.library.WaveView;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.ad.view.NativeAdView;
import com.beldezo.app.sysinfo.RunningAppInfo;
import com.beldezo.app.sysinfo.StorageStats;
import com.beldezo.app.sysinfo.SystemInfo;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.DimenUtils;
import com.beldezo.app.util.ParallelAsyncTask;
import com.beldezo.app.util.ToastUtil;
import com.beldezo.app.view.LockScreenClock;
import com.beldezo.app.view.ScreenLockLayout;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the single click listener for the option icon, the back icon, the popup's setting item
 * and the memory wave, and onClick dispatches on the view id.
 */
public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {


    private SwitchCompat enableSwitch;
    private WaveView memoryWave;
    private WaveView storageWave;
    private WaveView batteryWave;
    private View settingPanel;
    private NativeAdView adView;
    private PopupWindow settingPopup;
    private LockScreenClock clockView;
    private ScreenLockLayout lockLayout;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private TextView memoryPercent;
    private TextView storagePercent;
    private TextView batteryPercent;
    private ImageView chargingIcon;
    private AlphaAnimation blinkAnimation;
    /**
     * Holds the endless shift animator that setupWave starts for each wave, so onDestroy can
     * cancel all three; an INFINITE animator keeps running until it is cancelled.
     */
    private final List<Animator> waveAnimators = new ArrayList<>();

    /**
     * Handles ACTION_BATTERY_CHANGED, which initStats registers for. Because that broadcast is
     * sticky, registering delivers the current battery state at once, so the gauge fills without
     * waiting for a change.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新电池电量信息
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is treated as a value out of 100, so 42 gives a water ratio of 0.42
                // and the text "42"; a missing extra reads as 0.
                int level = intent.getIntExtra("level", 0);
                batteryWave.setWaterLevelRatio(level * 1.0f / 100);
                batteryPercent.setText(level + "");
            }
            // 更新充电图标
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Any status other than charging hides the icon and stops its blink, including full
            // and the -1 default for a missing extra.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                // Checking visibility first stops repeated charging broadcasts from restarting the
                // blink on every update.
                if (chargingIcon.getVisibility() == View.INVISIBLE) {
                    chargingIcon.setVisibility(View.VISIBLE);
                    chargingIcon.startAnimation(blinkAnimation);
                }
            } else {
                chargingIcon.setVisibility(View.INVISIBLE);
                chargingIcon.clearAnimation();
            }
        }
    }

    /**
     * Stays null until the background task in initStats finishes, and startCleanAnimation refuses
     * to run while it is null or empty.
     */
    private List<RunningAppInfo> appItems;
    private BatteryReceiver batteryReceiver;
    /**
     * Created in initStats and read again by onResume and startCleanAnimation, so initViews must
     * have run before either of them.
     */
    private SystemInfo statsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These settings let the activity appear above the keyguard, fill the screen and ask for a
        // non-secure keyguard to be dismissed; they are applied before the content view is set.
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.addFlags(flags);
        setContentView(R.layout.activity_lock_screen);

        FlurryAgent.logEvent("LockScreenActivity");

        initViews();
    }

    /**
     * initAnimations runs before initStats so that blinkAnimation already exists when the battery
     * receiver first uses it.
     */
    private void initViews() {
        lockLayout = (ScreenLockLayout) findViewById(R.id.lockLayout);
        // Gives the layout a back-reference to this activity, which onDestroy clears by passing
        // null.
        lockLayout.setLockScreenActivity(this);
        clockView = (LockScreenClock) findViewById(R.id.clockView);
        adView = (NativeAdView) findViewById(R.id.adView);

        settingPanel = findViewById(R.id.ll_setting);
        enableSwitch = (SwitchCompat) findViewById(R.id.sc_enable);
        // The switch starts from the stored preference, and each toggle writes the preference
        // straight back and logs the new state as the string "true" or "false".
        enableSwitch.setChecked(AppLockerPrefs.isLockscreenEnabled(this));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLockerPrefs.setLockscreenEnabled(LockScreenActivity.this, isChecked);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("activity_enable", isChecked ? "true" : "false");
                FlurryAgent.logEvent("EnableLockScreen",data);
            }
        });

        memoryWave = (WaveView) findViewById(R.id.waveView);
        storageWave = (WaveView) findViewById(R.id.waveView2);
        batteryWave = (WaveView) findViewById(R.id.waveView3);
        memoryPercent = (TextView) findViewById(R.id.tv_percent);
        storagePercent = (TextView) findViewById(R.id.tv_percent2);
        batteryPercent = (TextView) findViewById(R.id.tv_percent3);
        chargingIcon = (ImageView) findViewById(R.id.iv_charging);

        setupWave(memoryWave);
        setupWave(storageWave);
        setupWave(batteryWave);

        // Only the memory wave is clickable, and a tap on it triggers the boost in onClick.
        memoryWave.setOnClickListener(this);
        findViewById(R.id.iv_option).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        initAnimations();
        initStats();
    }

    /**
     * Styles a wave as a white-bordered circle with a small amplitude. It then starts an endless
     * linear animator that sweeps waveShiftRatio from 0 to 1 every 2000 ms. ObjectAnimator reaches
     * that property through a matching setter on WaveView.
     */
    private void setupWave(WaveView waveView) {
        waveView.setBorder(DimenUtils.dpToPxSize(this, 0.4f), Color.WHITE);
        waveView.setCircleMargin(DimenUtils.dpToPxSize(this, 2f));
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setShowWave(true);
        waveView.a(false);
        waveView.setAmplitudeRatio(0.03f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        waveAnimators.add(animator);
    }

    private void initStats() {
        statsManager = new SystemInfo(getApplicationContext());

        StorageStats stats = statsManager.getStorageStats();
        // When no storage figures come back, the storage gauge and its text are left untouched.
        if (stats != null) {
            long total = stats.totalBytes;
            // The used share is (total − available) / total. For example, 64000 total and 16000
            // available give 0.75 and the text "75", with the int cast truncating any fraction.
            long used = total - stats.availableBytes;
            float percent = (used * 1f) / total;
            storageWave.setWaterLevelRatio(percent);
            storagePercent.setText((int) (100 * percent) + "");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // onDestroy unregisters this receiver, guarded by a null check.
        registerReceiver(batteryReceiver, filter);

        // Running-app memory is read on a worker thread, and appItems is assigned in onPostExecute
        // on the main thread, which is where startCleanAnimation reads it.
        new ParallelAsyncTask<Void, Void, List<RunningAppInfo>>() {
            @Override
            protected List<RunningAppInfo> doInBackground(Void... params) {
                return statsManager.getRunningAppsMemory();
            }

            @Override
            protected void onPostExecute(List<RunningAppInfo> runningAppInfos) {
                appItems = runningAppInfos;
            }
        }.execute();
    }

    /**
     * Builds a new popup on each call and places it 2 dp below the anchor, with its right edge at
     * the anchor's horizontal centre. For example, an anchor at x 900 and 60 wide with a popup 300
     * wide gives x = 900 − 300 + 30 = 630, so the popup spans 630 to 930.
     */
    private void showSettingPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_settting_popup_window, null);
        contentView.findViewById(R.id.tv_setting).setOnClickListener(this);

        settingPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingPopup.setTouchable(true);
        Drawable background = getResources().getDrawable(R.drawable.lock_screen_popup_bg);
        settingPopup.setBackgroundDrawable(background);
        int[] p = new int[2];
        anchor.getLocationOnScreen(p);
        // measure(0, 0) passes UNSPECIFIED specs, so the content that is not yet attached reports
        // its natural width, which the x offset needs.
        contentView.measure(0, 0);
        int x = p[0] - contentView.getMeasuredWidth() + anchor.getWidth() / 2;
        int y = p[1] + anchor.getHeight() + DimenUtils.dpToPx(this, 2.0f);
        settingPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * showAnimation slides the settings panel in from one panel-width to the right over 350 ms.
     * hideAnimation slides it out to the right over 300 ms, and its listener sets the panel GONE
     * at the end, because a view animation moves only the drawing and leaves visibility unchanged.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(350);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnimation.setDuration(300);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The charging icon fades from opaque to transparent over 1300 ms and back again,
        // repeating until BatteryReceiver clears the animation.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(1300);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Memory figures are read again on every resume, so returning to this screen shows the
        // current state rather than the state at creation.
        int total = statsManager.getTotalMemory();
        int available = statsManager.getAvailableMemory();
        int used = total - available;

        // Real used memory is shown only once the boost has expired. Until then usedMemoryAfterBoost,
        // set by startCleanAnimation, is shown. For example, total 3000 and usedMemoryAfterBoost 1500
        // give 0.5 and "50".
        int initPercent = LockApplication.isBoostExpired() ? used : LockApplication.usedMemoryAfterBoost;
        float percent = (initPercent * 1f) / total;
        memoryWave.setWaterLevelRatio(percent);
        memoryPercent.setText((int) (100 * percent) + "");
        // Notifies the ad manager under an empty key with a listener that ignores errors;
        // onDestroy removes the ad under the same empty key.
        AdManager.getInstance().notifyListener("", new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions are bracketed by onStart and onStop, so each span in which the screen is
        // visible forms one session.
        FlurryAgent.onStartSession(this);
    }

    /**
     * Undoes what initViews set up: it stops the clock, clears the layout's back-reference,
     * unregisters the receiver, removes the ad, cancels the three wave animators and dismisses any
     * popup that is still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockView.stop();
        lockLayout.setLockScreenActivity(null);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        AdManager.getInstance().removeAd("");
        for (Animator animator : waveAnimators) {
            animator.cancel();
        }
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_option:
                // The popup opens only when none is showing, so repeated taps do not stack popups.
                if (settingPopup == null || !settingPopup.isShowing()) {
                    showSettingPopup(v);
                }
                break;
            case R.id.iv_back:
                // The back icon only starts the slide-out; the hide listener sets the panel GONE
                // when the animation ends.
                settingPanel.startAnimation(hideAnimation);
                break;
            case R.id.tv_setting:
                // Closes the popup and makes the panel VISIBLE before sliding it in, because a
                // GONE view would not draw the animation.
                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
                settingPanel.setVisibility(View.VISIBLE);
                settingPanel.startAnimation(showAnimation);
                break;
            case R.id.waveView:
                // A new boost is allowed only once LockApplication reports the previous one
                // expired; otherwise a toast says memory is already boosted.
                if (LockApplication.isBoostExpired()) {
                    startCleanAnimation();
                } else {
                    ToastUtil.show(this, R.string.boosted);
                }
                break;
        }
    }

    /**
     * Adds up getMemory of every listed app and stores the figures in LockApplication, where
     * onResume reads usedMemoryAfterBoost. Over 2.5 s the text falls from used to used minus
     * cleaned. For example, total 4000, available 1000 and cleaned 600 move it from 75 to 60 and the
     * wave from 0.75 to 0.60, while the outer ring turns once.
     */
    private void startCleanAnimation() {
        // Without appItems the cleaned total cannot be summed, so this shows a loading toast and
        // returns before any LockApplication figure is changed.
        if (appItems == null || appItems.size() == 0) {
            ToastUtil.show(this, R.string.loading_process);
            return;
        }

        int totalCleaned = 0;
        for (RunningAppInfo item : appItems) {
            totalCleaned += item.getMemory();
        }

        final int totalMemory = statsManager.getTotalMemory();
        final int availableMemory = statsManager.getAvailableMemory();
        // usedRatio is the cleaned share of total memory, which is how far the wave drops; with
        // the figures in the comment above, 600 / 4000 = 0.15.
        final float usedRatio = (totalCleaned * 1f) / totalMemory;

        // The stored figures are written at once, not when the animation ends, so they already
        // hold even if the activity is left partway through.
        LockApplication.usedMemoryAfterBoost = totalMemory - availableMemory - totalCleaned;
        LockApplication.lastBoostTime = System.currentTimeMillis();
        LockApplication.boostedMemory = totalCleaned;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        // The value is copied to a final local because the anonymous listeners can capture only
        // final or effectively final variables, and the loop reassigns totalCleaned.
        final int cleanedMb = totalCleaned;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation.getAnimatedFraction();
                // Traced at fraction 0.5 with total 4000, available 1000 and cleaned 600: used =
                // 4000 − (int)(1000 + 300) = 2700, integer division gives 2700*100/4000 = 67, and
                // the wave sits at 0.75 − 0.075 = 0.675.
                int used = totalMemory - (int) (availableMemory + cleanedMb * percent);
                memoryPercent.setText((used * 100 / totalMemory) + "");
                memoryWave.setWaterLevelRatio((totalMemory - availableMemory) * 1f / totalMemory - usedRatio * percent);
                memoryWave.setOuterRotate(percent * 360);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ToastUtil.show(LockScreenActivity.this, cleanedMb + "M cleaned");
            }
        });
        animator.start();
    }

    /**
     * Never calls super, so the back key never finishes this activity; it only slides the settings
     * panel out when the panel is visible.
     */
    @Override
    public void onBackPressed() {
        if (settingPanel.getVisibility() == View.VISIBLE) {
            settingPanel.startAnimation(hideAnimation);
        }
    }
}
