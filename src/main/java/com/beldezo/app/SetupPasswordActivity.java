/*
 * Handles two jobs: creating a first password, and checking an existing one. It works in either
 * PIN or pattern mode, chosen by the stored pin/pattern mode. initViews uses the mode and the
 * stored hashes to decide between setup and verification, and it enables only the matching input
 * view. In setup, the PIN and pattern callbacks share a two-step flow: the first entry is held,
 * the second must equal it, and then its MD5 is saved. In verification, the MD5 of the input is
 * compared with the stored hash. A persisted start counter, raised in onCreate and lowered on back
 * press, controls first-launch analytics and where a new PIN leads.
 */
package com.beldezo.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.theme.PatternTheme;
import com.beldezo.app.theme.PinTheme;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.FeedbackHelper;
import com.beldezo.app.util.Md5Util;
import com.beldezo.app.view.LockPatternView;
import com.beldezo.app.view.LockPinView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

public class SetupPasswordActivity extends BaseActivity implements View.OnClickListener, LockPatternView.PatternListener,
        LockPinView.OnPinListener {

    private TextView mGuideView;
    private LockPatternView mLockPatternView;
    private LockPinView mLockPinView;
    private TextView mResetView;
    private TextView mHeaderView;

    /**
     * True when no hash is stored for the active mode. It is set only by updateSetupState and
     * never cleared here, so every input callback branches on it.
     */
    private boolean mSettingUpPassword;
    /**
     * Records which half of setup is next. It becomes false after the first entry and returns to
     * true only through the reset link.
     */
    private boolean mFirstStep = true;

    /**
     * The first setup entry in plain form (a pattern string or a PIN), kept in memory for
     * comparison with the confirming entry. Only its MD5 is ever written to preferences.
     */
    private String mFirstStepInput;

    /**
     * Guide strings chosen once in initViews by mode, so the shared flow can show PIN or pattern
     * wording without checking the mode again.
     */
    private int mInitialGuideRes;
    private int mConfirmGuideRes;
    private int mMismatchRes;
    private Theme mTheme;

    /**
     * This launch's value of the stored start counter. A value of 1 means a first launch; it gates
     * the analytics events and sends a newly set PIN to RecommendLockActivity.
     */
    private int startCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password);
        initViews();
        // Runs after initViews, so startCount is still 0 during initViews. The check below sees 1
        // on a first launch.
        incrementStartCount();
        startService(new Intent(this, LockService.class));
        // Only report on the very first launch
        if(startCount == 1) {
        	HashMap<String, String> p = new HashMap<String, String>();
        	p.put("installed",""+FeedbackHelper.isFacebookInstalled(this));
        	FlurryAgent.logEvent("IsFacebookInstalled",p);
        	FlurryAgent.logEvent("SetupPasswordActivity");
        }
    }
    
    /**
     * Reads, increments and writes back the stored count. A stored 0 makes both the field and the
     * preference 1, and onBackPressed later takes one back off.
     */
    private void incrementStartCount(){
    	startCount = AppLockerPrefs.getStartCount(this);
    	startCount += 1 ;
    	AppLockerPrefs.setStartCount(this, startCount);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Mode 0 shows the PIN view; any other value shows the pattern view. Only the visible view
        // gets this activity as its listener, so only one family of callbacks fires.
        int pinPatternMode = AppLockerPrefs.getLockPinPatternMode(this);
        mTheme = ThemeManager.getInstance().getCurrentTheme();

        mLockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        mLockPinView = (LockPinView) findViewById(R.id.pinView);
        if (pinPatternMode == 0) {
            mLockPinView.setVisibility(View.VISIBLE);
            mLockPinView.setOnPinListener(this);
            mInitialGuideRes = R.string.input_four_pin;
            mConfirmGuideRes = R.string.confirm_four_pin;
            mMismatchRes = R.string.pin_not_match;
        } else {
            mLockPatternView.setOnPatternListener(this);
            mLockPatternView.setVisibility(View.VISIBLE);
            mInitialGuideRes = R.string.draw_locker_pattern;
            mConfirmGuideRes = R.string.draw_to_confirm;
            mMismatchRes = R.string.pattern_to_redraw;
        }
        mGuideView = (TextView) findViewById(R.id.tv_guide);
        mResetView = (TextView) findViewById(R.id.tv_reset);
        mHeaderView = (TextView) findViewById(R.id.tv_title);
        mResetView.setOnClickListener(this);
        mGuideView.setText(mInitialGuideRes);
        // Must run after mHeaderView is bound above, because it may make the header visible.
        updateSetupState(pinPatternMode);
        Theme theme;
        // Theme type 200 gets a PatternTheme; any other type, or a null current theme, gets a
        // PinTheme. The chosen wrapper supplies the background and the text colour for all three
        // labels.
        if (mTheme != null && mTheme.getThemeType() == 200) {
            theme = new PatternTheme(mTheme);
        } else {
            theme = new PinTheme(mTheme);
        }
        View contentView = findViewById(R.id.rl_content);
        theme.setThemeBackground(contentView);
        mGuideView.setTextColor(theme.getTextColor());
        mResetView.setTextColor(theme.getTextColor());
        mHeaderView.setTextColor(theme.getTextColor());
    }

    /**
     * Only the hash for the active mode counts. In PIN mode a stored pattern hash still leads to
     * setup, and the reverse holds in pattern mode.
     */
    private void updateSetupState(int pinPatternMode) {
        String password = AppLockerPrefs.getPatternPassword(this);
        String pinPassword = AppLockerPrefs.getPinPassword(this);
        if (pinPatternMode == 0) {
            if (TextUtils.isEmpty(pinPassword)) {
                mSettingUpPassword = true;
            }
        } else {
            if (TextUtils.isEmpty(password)) {
                mSettingUpPassword = true;
            }
        }
        if (mSettingUpPassword) {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPatternStarted() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // A pattern of 3 cells or fewer is rejected before either branch. It never reaches
        // verification and is never kept as a first step.
        if (pattern != null && pattern.size() < 4) {
            mGuideView.setText(R.string.pattern_least_4_dots);
            mLockPatternView.clearPattern();
            return;
        }
        // Verification: the MD5 of the pattern string must equal the stored hash. A match opens
        // MainActivity; any other input clears the pattern and shows an error.
        if (!mSettingUpPassword) {
            String patternString = LockPatternView.patternToString(pattern);
            String patternMd5 = Md5Util.md5(patternString);
            if (patternMd5.equals(AppLockerPrefs.getPatternPassword(getApplicationContext()))) {
                startActivity(new Intent(this, MainActivity.class));
                finishWithDelay();
            } else {
                mGuideView.setText(R.string.wrong_pattern);
                mLockPatternView.clearPattern();
            }
        } else {
            // First step: store the raw pattern string, clear the grid and ask for confirmation.
            if (mFirstStep) {
            	if(startCount == 1) {
                	FlurryAgent.logEvent("SetupPasswordActivity_FirstStep");
                }
                mGuideView.setText(mConfirmGuideRes);
                mFirstStepInput = LockPatternView.patternToString(pattern);
                mLockPatternView.clearPattern();
                mFirstStep = false;
            } else {
                String patternString = LockPatternView.patternToString(pattern);
                // Plain strings are compared here; the MD5 is computed only after they match.
                if (mFirstStepInput.equals(patternString)) {
                	if(startCount == 1) {
                    	FlurryAgent.logEvent("SetupPasswordActivity_SecondStep");
                    }
                    String patternMd5 = Md5Util.md5(mFirstStepInput);
                    AppLockerPrefs.setPatternPassword(getApplicationContext(), patternMd5);
                    // Makes the theme read in initViews the active theme once the password is
                    // saved.
                    ThemeManager.getInstance().switchTheme(mTheme.getId());
                    //Go to RecommendLockActivity
                    startActivity(new Intent(this, RecommendLockActivity.class));
                    finishWithDelay();
                } else {
                    // On a mismatch mFirstStep stays false. Later attempts are compared with the
                    // same first entry until the reset link goes back to step one.
                    mGuideView.setText(mMismatchRes);
                    mLockPatternView.clearPattern();
                    mResetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int clickedId = v.getId();
        switch (clickedId) {
            case R.id.tv_reset:
                // Resets only the step and the guide text. mFirstStepInput keeps its old value
                // until the next first entry overwrites it.
                mFirstStep = true;
                mGuideView.setText(mInitialGuideRes);
                mResetView.setVisibility(View.INVISIBLE);
                FlurryAgent.logEvent("reset pin");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPinComplete(String pin) {
        if (!mSettingUpPassword) {
            String pinMd5 = Md5Util.md5(pin);
            if (pinMd5.equals(AppLockerPrefs.getPinPassword(this))) {
                startActivity(new Intent(this, MainActivity.class));
                finishWithDelay();
            } else {
                mGuideView.setText(R.string.wrong_pincode);
                mLockPinView.clear();
            }
        } else {
            if (mFirstStep) {
                mGuideView.setText(mConfirmGuideRes);
                mFirstStepInput = pin;
                mLockPinView.clear();
                mFirstStep = false;
            } else {
                if (mFirstStepInput.equals(pin)) {
                    String pinMd5 = Md5Util.md5(mFirstStepInput);
                    AppLockerPrefs.setPinPassword(getApplicationContext(), pinMd5);
                    ThemeManager.getInstance().switchTheme(mTheme.getId());
                    if(startCount == 1) {
                    	startActivity(new Intent(this, RecommendLockActivity.class));
                    } else {
                    	startActivity(new Intent(this, MainActivity.class));
                    }
                    finishWithDelay();
                } else {
                    mGuideView.setText(mMismatchRes);
                    mLockPinView.clear();
                    mResetView.setVisibility(View.VISIBLE);
                    FlurryAgent.logEvent("confirm pin");
                }
            }
        }
    }

	@Override
	public void onPinCleared() {
		
	}
	
	@Override
    public void onBackPressed() {
        // Reverses onCreate's increment without going below 0, so leaving from here does not count
        // as a launch. For example, a stored 1 becomes 0, and the next launch reads 1 again.
        int value = AppLockerPrefs.getStartCount(this);
        AppLockerPrefs.setStartCount(this, value > 0 ? value - 1 : value);
        // Opens the home screen instead of returning within the task. If it fails to start, the
        // stack trace is printed and the activity still finishes.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Defers finish by 1 ms on this thread's looper, so it runs after the current callback and
     * after the startActivity call made just before. overridePendingTransition(0, 0) removes the
     * exit animation.
     */
    private void finishWithDelay(){
    	Handler handler = new Handler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  finish();
        	  overridePendingTransition(0, 0);
          }
        }, 1);
    }
}
