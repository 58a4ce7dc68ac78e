/*
 * Shows the about screen: a version label plus back, privacy policy, rate, feedback and
 * update-check controls, all routed through one onClick switch, with most actions also logging an
 * analytics event. The analytics session opens in onStart and closes in onStop. The update check
 * fetches a remote model and compares its version code with the local one, then shows either an
 * update dialog or a "latest version" toast. Tapping egg enough times reveals a switch tied to
 * AccessibilityHelperService, and onResume resyncs that switch's checked state from the service.
 */
package com.beldezo.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import okhttp3.Call;

import com.alpha.applock.lite.R;
import com.beldezo.app.dialog.RateDialog;
import com.beldezo.app.dialog.UpdateDialog;
import com.beldezo.app.update.UpdateChecker;
import com.beldezo.app.update.UpdateModel;
import com.beldezo.app.util.FeedbackHelper;
import com.beldezo.app.util.ToastUtil;
import com.flurry.android.FlurryAgent;

import java.io.IOException;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays hidden until egg reveals it; onResume uses its visibility to decide whether to resync
     * it.
     */
    private SwitchCompat powerSavingSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window's default background drawable so only the layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_about);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.ll_rate).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        powerSavingSwitch = (SwitchCompat) findViewById(R.id.sc_power_saving);
        versionText = (TextView) findViewById(R.id.tv_version_name);
        versionText.setText(getVersionName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_rate:
                RateDialog dialog = new RateDialog(this);
                dialog.show();
                FlurryAgent.logEvent("About_Rate");
                break;
            case R.id.ll_feedback:
                FeedbackHelper.sendFeedback(this);
                FlurryAgent.logEvent("About_Feedback");
                break;
            case R.id.ll_update:
                checkUpdate();
                FlurryAgent.logEvent("About_check_update");
                break;
            case R.id.tv_privacy:
                // ActivityNotFoundException is thrown when no installed app can handle ACTION_VIEW
                // for the URI; the event is logged only if startActivity returns normally.
                try {
                    Uri uri = Uri.parse("http://www.vendor.example/privacy_policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    FlurryAgent.logEvent("About_privacy_police");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private TextView versionText;

    private String getVersionName() {
        return "1.0.0";
    }

    /**
     * Compared against the remote model in checkUpdate, e.g. remote 101 > 100 shows the update
     * dialog, while remote 100 shows the toast.
     */
    private int getVersionCode() {
        return 100;
    }

    private void checkUpdate() {
        UpdateChecker checker;
        // Any exception from building the checker or from check() is only printed, so the user
        // sees nothing.
        try {
            checker = new UpdateChecker("https://update.example/applockLite_update.json", new UpdateChecker.UpdateCallback() {
                @Override
                public void onResponse(Call call, final UpdateModel model) {
                    Log.i("checkUpdate", "onResponse");
                    // Nothing is shown if the activity is finishing or the response carried no
                    // model.
                    if (!isFinishing()) {
                        if (model != null) {
                            if (!isFinishing()) {
                                if (model != null && model.getVersionCode() > getVersionCode()) {
                                    new UpdateDialog(AboutActivity.this).show();
                                } else {
                                    ToastUtil.show(AboutActivity.this, R.string.latest_version);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Failure is only logged, with no feedback to the user.
                    Log.i("checkUpdate", "onFailure");
                }
            }, getApplicationContext());
            checker.check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never reset, so the reveal runs only on exactly the tenth tap; later taps keep counting with
     * no effect.
     */
    private int eggTapCount;

    // Reveals the hidden power saving switch after ten taps
    public void egg(View view) {
        eggTapCount++;
        if (eggTapCount == 10) {
            powerSavingSwitch.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so this initial setChecked
            // does not call toggle.
            powerSavingSwitch.setChecked(AccessibilityHelperService.isEnabled(this));
            powerSavingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is not passed on; the call hands toggle only the activity.
                    AccessibilityHelperService.toggle(AboutActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (powerSavingSwitch.getVisibility() == View.VISIBLE) {
            powerSavingSwitch.setChecked(AccessibilityHelperService.isEnabled(this));
        }
    }
}
