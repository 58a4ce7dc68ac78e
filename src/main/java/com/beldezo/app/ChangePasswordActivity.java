/*
 * Sets a new PIN or pattern in two steps: the first entry is stored, and the second must match it.
 * On a match, the MD5 of the input is saved with its mode, the theme is refreshed, and the
 * activity finishes with RESULT_OK and a success extra. On a mismatch, a reset link appears that
 * returns to the first step. The intent's mode picks which input view and prompt strings are used.
 * If launched with the restore-theme flag and left without success, onStop switches back to the
 * previous theme id.
 */
package com.beldezo.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.theme.PatternTheme;
import com.beldezo.app.theme.PinTheme;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.Md5Util;
import com.beldezo.app.view.LockPatternView;
import com.beldezo.app.view.LockPinView;

import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, LockPatternView.PatternListener, LockPinView.OnPinListener {

    private TextView guideText;
    private TextView resetText;
    private LockPatternView patternView;
    private LockPinView pinView;

    /**
     * True while waiting for the first entry; set after initViews in onCreate and set again by the
     * reset link.
     */
    private boolean firstEntry;
    /**
     * 0 selects PIN, any other value selects pattern; only the matching one of pinView and
     * patternView is assigned.
     */
    private int mode;

    /**
     * String resources chosen per mode in initViews and reused by the reset handler.
     */
    private int firstPromptRes;
    private int confirmPromptRes;
    private int mismatchPromptRes;

    /**
     * Text of the first entry; the second entry must be equal to it.
     */
    private String firstInput;
    /**
     * Read in onStop to skip the theme restore after a successful setup.
     */
    private boolean setupDone;

    private TextView titleText;
    private boolean restoreTheme;
    private int previousThemeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        initViews();

        firstEntry = true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        guideText = (TextView) findViewById(R.id.tv_guide);
        resetText = (TextView) findViewById(R.id.tv_reset);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // 0 is PIN mode, anything else is pattern mode
        mode = intent.getIntExtra("intent_mode", 1);

        if (mode == 0) {
            pinView = (LockPinView) findViewById(R.id.pinView);
            pinView.setVisibility(View.VISIBLE);
            pinView.setOnPinListener(this);

            firstPromptRes = R.string.input_four_pin;
            confirmPromptRes = R.string.confirm_four_pin;
            mismatchPromptRes = R.string.pin_not_match;
        } else {
            patternView = (LockPatternView) findViewById(R.id.lockPatternView);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(this);

            firstPromptRes = R.string.draw_locker_pattern;
            confirmPromptRes = R.string.draw_to_confirm;
            mismatchPromptRes = R.string.pattern_to_redraw;
        }
        guideText.setText(firstPromptRes);
        resetText.setOnClickListener(this);

        boolean setUp = intent.getBooleanExtra("intent_setUp", false);
        titleText.setText(setUp ? R.string.setup_password : R.string.change_passcode);

        Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        Theme theme;
        // Theme type 100 is wrapped as a PinTheme; any other type becomes a PatternTheme.
        if (currentTheme.getThemeType() == 100) {
            theme = new PinTheme(currentTheme);
        } else {
            theme = new PatternTheme(currentTheme);
        }
        theme.setThemeBackground(findViewById(R.id.rl_content));
        titleText.setTextColor(theme.getTextColor());
        guideText.setTextColor(theme.getTextColor());
        resetText.setTextColor(theme.getTextColor());

        restoreTheme = intent.getBooleanExtra("intent_restore_theme", false);
        if (restoreTheme) {
            // A missing extra gives theme id 2.
            previousThemeId = intent.getIntExtra("intent_pre_theme_id", 2);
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
        // Fewer than four cells are rejected without advancing: e.g. 3 cells shows the message,
        // clears the pattern and leaves firstEntry unchanged.
        if (pattern != null && pattern.size() < 4) {
            guideText.setText(R.string.pattern_least_4_dots);
            patternView.clearPattern();
            return;
        }
        if (firstEntry) {
            guideText.setText(confirmPromptRes);
            // Patterns are turned into strings, so matching is plain string equality.
            firstInput = LockPatternView.patternToString(pattern);
            patternView.clearPattern();
            firstEntry = false;
        } else {
            String secondInput = LockPatternView.patternToString(pattern);
            if (firstInput.equals(secondInput)) {
                String md5 = Md5Util.md5(firstInput);
                AppLockerPrefs.setPatternPassword(getApplicationContext(), md5);
                // Mode 1 is recorded for pattern, while the PIN path records 0.
                AppLockerPrefs.setLockPinPatternMode(getApplicationContext(), 1);
                ThemeManager.getInstance().refreshTheme();
                setupDone = true;
                Intent data = new Intent();
                data.putExtra("setUpSuccessfull", setupDone);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // firstInput is kept and firstEntry stays false, so the next attempt is compared
                // against the same first entry unless reset is tapped.
                guideText.setText(mismatchPromptRes);
                patternView.clearPattern();
                resetText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                // Returns to the first step; the next entry overwrites firstInput.
                firstEntry = true;
                guideText.setText(firstPromptRes);
                resetText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPinComplete(String pin) {
        // No length check is made here; the PIN view decides when a PIN is complete.
        if (firstEntry) {
            guideText.setText(confirmPromptRes);
            firstInput = pin;
            pinView.clear();
            firstEntry = false;
        } else {
            if (firstInput.equals(pin)) {
                String md5 = Md5Util.md5(firstInput);
                AppLockerPrefs.setPinPassword(getApplicationContext(), md5);
                AppLockerPrefs.setLockPinPatternMode(getApplicationContext(), 0);
                ThemeManager.getInstance().refreshTheme();
                setupDone = true;
                Intent data = new Intent();
                data.putExtra("setUpSuccessfull", setupDone);
                setResult(RESULT_OK, data);
                finish();
            } else {
                guideText.setText(mismatchPromptRes);
                pinView.clear();
                resetText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPinCleared() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs after the finish() on success, but setupDone then blocks the restore.
        if (restoreTheme && !setupDone) {
            Log.i("ChangePasswordActivity", "restore theme");
            ThemeManager.getInstance().switchTheme(previousThemeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ChangePasswordActivity", "onDestroy");
    }
}
