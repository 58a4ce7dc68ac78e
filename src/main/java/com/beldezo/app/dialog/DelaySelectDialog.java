/*
 * Dialog of five radio buttons for the app-lock delay: 30 s, 1, 5, 10 and 30 min. On build it
 * checks the button matching the delay stored in AppLockerPrefs. A click writes the chosen
 * milliseconds straight back to prefs, logs the choice to Flurry, keeps it in delay for getDelay,
 * and dismisses the dialog half a second later.
 */
package com.beldezo.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.alpha.applock.lite.R;
import com.beldezo.app.util.AppLockerPrefs;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class DelaySelectDialog extends AppCompatDialog implements View.OnClickListener {
    private Context context;
    private RadioButton rb30Sec, rb1Min, rb5Min, rb10Min, rb30Min;
    /**
     * Current delay in milliseconds; starts as the stored value and changes on each radio click.
     */
    private long delay;

    public DelaySelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must run before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.ldialog_select_delay);

        initViews();
    }

    private void initViews() {
        rb30Sec = (RadioButton) findViewById(R.id.rb_30_sec);
        rb1Min = (RadioButton) findViewById(R.id.rb_1_min);
        rb5Min = (RadioButton) findViewById(R.id.rb_5_min);
        rb10Min = (RadioButton) findViewById(R.id.rb_10_min);
        rb30Min = (RadioButton) findViewById(R.id.rb_30_min);

        // Values are compared in milliseconds, e.g. 5 * 60 * 1000 = 300000; a stored value
        // matching none of the five leaves every button unchecked, though delay still takes it.
        long interval = AppLockerPrefs.getLockDelay(context);
        if (interval == 30 * 1000) {
            rb30Sec.setChecked(true);
        } else if (interval == 60 * 1000) {
            rb1Min.setChecked(true);
        } else if (interval == 5 * 60 * 1000) {
            rb5Min.setChecked(true);
        } else if (interval == 10 * 60 * 1000) {
            rb10Min.setChecked(true);
        } else if (interval == 30 * 60 * 1000) {
            rb30Min.setChecked(true);
        }
        delay = interval;

        rb30Sec.setOnClickListener(this);
        rb1Min.setOnClickListener(this);
        rb5Min.setOnClickListener(this);
        rb10Min.setOnClickListener(this);
        rb30Min.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> eventData = new HashMap<>();
        // An id outside the five cases leaves delay and prefs untouched and eventData empty, so no
        // event is logged.
        switch (v.getId()) {
            case R.id.rb_30_sec:
                delay = 30 * 1000;
                // The preference is saved at click time, independent of whether anyone later reads
                // getDelay.
                AppLockerPrefs.setLockDelay(context, 30 * 1000);
                eventData.put("LockDelayTime", "30sec");
                break;
            case R.id.rb_1_min:
                delay = 60 * 1000;
                AppLockerPrefs.setLockDelay(context, 60 * 1000);
                eventData.put("LockDelayTime", "1min");
                break;
            case R.id.rb_5_min:
                delay = 5 * 60 * 1000;
                AppLockerPrefs.setLockDelay(context, 5 * 60 * 1000);
                eventData.put("LockDelayTime", "5min");
                break;
            case R.id.rb_10_min:
                delay = 10 * 60 * 1000;
                AppLockerPrefs.setLockDelay(context, 10 * 60 * 1000);
                eventData.put("LockDelayTime", "10min");
                break;
            case R.id.rb_30_min:
                delay = 30 * 60 * 1000;
                AppLockerPrefs.setLockDelay(context, 30 * 60 * 1000);
                eventData.put("LockDelayTime", "30min");
                break;
        }
        if (eventData != null && eventData.size() > 0) {
            FlurryAgent.logEvent("LockDelayTime", eventData);
        }
        // Dismissal waits 500 ms on a Handler bound to the clicking thread's looper, so the newly
        // checked button stays visible briefly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();

            }
        }, 500);
    }

    /**
     * Returns the last clicked value, or the stored one if nothing was clicked; only meaningful
     * after onCreate has run, since delay is set in initViews.
     */
    public long getDelay() {
        return delay;
    }
}
