/*
 * Runs the settings screen. initViews copies each stored preference into its control before
 * attaching listeners, so restoring the state fires no handler. Radio buttons are handled in
 * onClick and switches in onCheckedChanged. Each change is written to AppLockerPrefs and logged as
 * an analytics event, and lock-mode, vibrate and stealth changes are also sent as local broadcasts
 * so running components pick them up without rereading prefs. The device-admin switch and the
 * passcode row open other screens, and onResume refreshes the passcode label and admin state when
 * they return.
 */
package com.beldezo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.dialog.DelaySelectDialog;
import com.beldezo.app.receiver.DeviceAdminHelper;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.FeedbackHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat scAppAdded;
    private SwitchCompat scVibrate;
    private AppCompatRadioButton rbPin;
    private AppCompatRadioButton rbPattern;
    private SwitchCompat scHidePattern;
    private SwitchCompat scLockScreen;
    private TextView tvModePasscode;

    private AppCompatRadioButton rbDefault;
    private AppCompatRadioButton rbScreenOnOff;
    private AppCompatRadioButton rbDelay;
    private SwitchCompat scDeviceAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        FlurryAgent.logEvent("SettingActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.setting);
        rbDefault = (AppCompatRadioButton) findViewById(R.id.rb_default);
        rbScreenOnOff = (AppCompatRadioButton) findViewById(R.id.rb_screen_on_off);
        rbDelay = (AppCompatRadioButton) findViewById(R.id.rb_delay);
        // Stored lock modes 0, 1 and 2 map to the three radio buttons; any other value leaves all
        // three unchecked.
        switch (AppLockerPrefs.getLockMode(this)) {
            case 0:
                rbDefault.setChecked(true);
                break;
            case 1:
                rbScreenOnOff.setChecked(true);
                break;
            case 2:
                rbDelay.setChecked(true);
                break;
        }
        // Radio buttons use click listeners, so the setChecked calls above do not trigger onClick.
        rbDefault.setOnClickListener(this);
        rbScreenOnOff.setOnClickListener(this);
        rbDelay.setOnClickListener(this);

        scAppAdded = (SwitchCompat) findViewById(R.id.sc_app_added);
        scAppAdded.setChecked(AppLockerPrefs.isLockInstallApp(this));
        // The listener is attached after setChecked, so loading the stored value does not write it
        // back, broadcast it or log it.
        scAppAdded.setOnCheckedChangeListener(this);

        scVibrate = (SwitchCompat) findViewById(R.id.sc_vibrate);
        scVibrate.setChecked(AppLockerPrefs.isVibrate(this));
        scVibrate.setOnCheckedChangeListener(this);

        scDeviceAdmin = (SwitchCompat) findViewById(R.id.sc_device_admin);
        // The initial state comes from the system's admin status, not from prefs.
        scDeviceAdmin.setChecked(DeviceAdminHelper.isAdminActive(this));
        // The switch's own toggled state is never read. The click only asks the system to add or
        // remove admin, and onResume resyncs the switch from the real state when the user comes
        // back.
        scDeviceAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceAdminHelper.isAdminActive(SettingActivity.this)) {
                    DeviceAdminHelper.removeAdmin(SettingActivity.this);
                } else {
                    DeviceAdminHelper.requestAdmin(SettingActivity.this);
                }

            }
        });

        scHidePattern = (SwitchCompat) findViewById(R.id.sc_hide_pattern);
        scHidePattern.setChecked(AppLockerPrefs.isStealthMode(this));
        scHidePattern.setOnCheckedChangeListener(this);

        scLockScreen = (SwitchCompat) findViewById(R.id.sc_lock_screen);
        scLockScreen.setChecked(AppLockerPrefs.isLockscreenEnabled(this));
        scLockScreen.setOnCheckedChangeListener(this);

        tvModePasscode = (TextView) findViewById(R.id.tv_mode_passcode);
        findViewById(R.id.rl_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password keeps the current PIN or pattern mode and is not a first
                // setup, so no theme restore is requested.
                int mode = AppLockerPrefs.getLockPinPatternMode(SettingActivity.this);
                startChangePassword(mode, false, false, 0);
            }
        });
        rbPin = (AppCompatRadioButton) findViewById(R.id.rb_pin);
        rbPattern = (AppCompatRadioButton) findViewById(R.id.rb_pattern);
        // Mode 0 checks PIN and 1 checks pattern; other values check neither.
        switch (AppLockerPrefs.getLockPinPatternMode(this)) {
            case 0:
                rbPin.setChecked(true);
                break;
            case 1:
                rbPattern.setChecked(true);
                break;
        }
        rbPin.setOnClickListener(this);
        rbPattern.setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHelper.sendFeedback(SettingActivity.this);
            }
        });
        findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int mode = AppLockerPrefs.getLockPinPatternMode(this);
        // Mode 1 shows the pattern label; any other value shows the PIN label.
        tvModePasscode.setText(mode == 1 ? R.string.pattern_passcode : R.string.pin_passcode);
        scDeviceAdmin.setChecked(DeviceAdminHelper.isAdminActive(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Both blocks below test the same type but switch on different ids, so for any radio button
     * only one switch finds a matching case. The second block's event is still logged for every
     * radio button, with an empty mode for the lock-mode ones.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof AppCompatRadioButton) {
            // A click on an already checked button still reads true, so it repeats the save and
            // broadcast.
            boolean isChecked = ((AppCompatRadioButton) v).isChecked();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("intent_switch_lock_mode");
            HashMap<String, String> params = new HashMap<>();
            switch (v.getId()) {
                case R.id.rb_default:
                    if (isChecked) {
                        AppLockerPrefs.setLockMode(this, 0);
                        // Receivers get the new mode in the extra and need not read prefs.
                        intent.putExtra("intent_switch_lock_mode_key", 0);
                        manager.sendBroadcast(intent);
                        params.put("LockOptions", "EveryTime");
                    }
                    break;
                case R.id.rb_screen_on_off:
                    if (isChecked) {
                        AppLockerPrefs.setLockMode(this, 1);
                        intent.putExtra("intent_switch_lock_mode_key", 1);
                        manager.sendBroadcast(intent);
                        params.put("LockOptions", "AfterScreen");
                    }
                    break;
                case R.id.rb_delay:
                    if (isChecked) {
                        // The mode, broadcast and delay are applied only when the dialog is
                        // dismissed, by any means, carrying dialog.getDelay(). The analytics value
                        // below is set immediately.
                        final DelaySelectDialog dialog = new DelaySelectDialog(this);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog2) {
                                AppLockerPrefs.setLockMode(getApplicationContext(), 2);
                                intent.putExtra("intent_switch_lock_mode_key", 2);
                                intent.putExtra("intent_delay_lock_time_key", dialog.getDelay());
                                manager.sendBroadcast(intent);
                            }
                        });
                        params.put("LockOptions", "DelayToLock");
                    }
                    break;
            }
            // The event is sent only when a lock-mode button ended up checked and filled params.
            if (params != null && params.size() > 0) {
                FlurryAgent.logEvent("LockOptions", params);
            }
        }
        if (v instanceof AppCompatRadioButton) {
            boolean isChecked = ((AppCompatRadioButton) v).isChecked();
            String analyticsMode = "";
            switch (v.getId()) {
                case R.id.rb_pin:
                    if (isChecked) {
                        // Without a stored PIN, the theme is switched to 0 and password setup
                        // opens in setUp mode with the previous theme id and a restore flag. The
                        // PIN mode itself is not saved here.
                        boolean noPassword = TextUtils.isEmpty(AppLockerPrefs.getPinPassword(this));
                        if (noPassword) {
                            int preThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
                            ThemeManager.getInstance().switchTheme(0);
                            startChangePassword(0, noPassword, true, preThemeId);
                        } else {
                            // With a PIN already stored, the mode switches at once and the theme
                            // is refreshed to match it.
                            AppLockerPrefs.setLockPinPatternMode(getApplicationContext(), 0);
                            ThemeManager.getInstance().refreshTheme();
                            tvModePasscode.setText(R.string.pin_passcode);
                        }
                        analyticsMode = "pin";
                    }
                    break;
                case R.id.rb_pattern:
                    if (isChecked) {
                        boolean noPassword = TextUtils.isEmpty(AppLockerPrefs.getPatternPassword(this));
                        if (noPassword) {
                            int preThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
                            // The pattern path does the same with theme 2 and mode 1.
                            ThemeManager.getInstance().switchTheme(2);
                            startChangePassword(1, noPassword, true, preThemeId);
                        } else {
                            tvModePasscode.setText(R.string.pattern_passcode);
                            AppLockerPrefs.setLockPinPatternMode(getApplicationContext(), 1);
                            ThemeManager.getInstance().refreshTheme();
                        }
                        analyticsMode = "pattern";
                    }
                    break;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("mode", analyticsMode);
            FlurryAgent.logEvent("Lock mode", params);
        }
    }

    /**
     * Packs the mode, first-setup flag, previous theme id and restore flag into extras for
     * ChangePasswordActivity.
     */
    private void startChangePassword(int mode, boolean setUp, boolean restoreTheme, int preThemeId) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("intent_mode", mode);
        intent.putExtra("intent_setUp", setUp);
        intent.putExtra("intent_pre_theme_id", preThemeId);
        intent.putExtra("intent_restore_theme", restoreTheme);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new-install and lock-screen switches are only saved and logged; only the vibrate and
        // stealth changes are broadcast.
        if (buttonView.getId() == R.id.sc_app_added) {
            AppLockerPrefs.setLockInstallApp(this, isChecked);
            HashMap<String, String> params = new HashMap<>();
            params.put("NewInstallReminder", isChecked ? "open" : "close");//新安装应用提醒状态
            FlurryAgent.logEvent("NewInstallReminder", params);
        } else if (buttonView.getId() == R.id.sc_vibrate) {
            AppLockerPrefs.setVibrate(this, isChecked);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("intent_vibrate_enabled");
            // Receivers read the new state from the "VibrateEnabled" extra, just as stealth
            // listeners read "InStealthMode" below.
            intent.putExtra("VibrateEnabled", isChecked);
            manager.sendBroadcast(intent);
            HashMap<String, String> params = new HashMap<>();
            params.put("enabled", isChecked ? "true" : "false");
            FlurryAgent.logEvent("Vibrate", params);
        } else if (buttonView.getId() == R.id.sc_hide_pattern) {
            AppLockerPrefs.setStealthMode(this, isChecked);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("intent_In_Stealth_Mode");
            intent.putExtra("InStealthMode", isChecked);
            manager.sendBroadcast(intent);
            HashMap<String, String> params = new HashMap<>();
            params.put("hidden", isChecked ? "true" : "false");
            FlurryAgent.logEvent("InStealthMode", params);
        } else if (buttonView.getId() == R.id.sc_lock_screen) {
            AppLockerPrefs.setLockscreenEnabled(this, isChecked);
            HashMap<String, String> params = new HashMap<>();
            params.put("setting_enable", isChecked ? "true" : "false");
            FlurryAgent.logEvent("EnableLockScreen", params);
        }
    }

}
