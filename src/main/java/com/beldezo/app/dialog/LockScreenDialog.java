/*
 * Untitled dialog with a transparent background offering to enable the lock-screen feature. The
 * close icon logs a Flurry Close event and dismisses; the open button logs Open, stores lockscreen
 * enabled in AppLockerPrefs, then dismisses.
 */
package com.beldezo.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alpha.applock.lite.R;
import com.beldezo.app.util.AppLockerPrefs;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class LockScreenDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public LockScreenDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_lockscreen);
        // Outside touches no longer dismiss it, leaving the two buttons and the back key as the
        // ways out; back dismisses without logging or changing prefs.
        setCanceledOnTouchOutside(false);

        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ClickAction", "Close");
                FlurryAgent.logEvent("LockScreenDialog", eventData);
                dismiss();
                break;
            case R.id.tv_open:
                // Switch cases share one scope, so this reuses the eventData variable declared in
                // the Close case, assigning it a fresh map.
                eventData = new HashMap<>();
                eventData.put("ClickAction", "Open");
                FlurryAgent.logEvent("LockScreenDialog", eventData);
                AppLockerPrefs.setLockscreenEnabled(context, true);
                dismiss();
                break;
        }

    }
}
