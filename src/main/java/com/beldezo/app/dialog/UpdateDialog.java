/*
 * Untitled, transparent-backed dialog prompting an app update. Close logs a Flurry Close event and
 * dismisses; the update button logs update, calls FeedbackHelper.rateApp, the same call RateDialog
 * makes for high ratings, and dismisses.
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
import com.beldezo.app.util.FeedbackHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to precede setContentView, otherwise the window rejects it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_update);
        // Outside touches don't close it; only the two buttons or the back key do, and back skips
        // the Flurry event.
        setCanceledOnTouchOutside(false);

        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ClickAction", "Close");
                FlurryAgent.logEvent("UpdateDialog", eventData);
                dismiss();
                break;
            case R.id.tv_update:
                // Reuses the eventData variable declared in the Close case, since both cases share
                // the switch's scope.
                eventData = new HashMap<>();
                eventData.put("ClickAction", "update");
                FlurryAgent.logEvent("UpdateDialog", eventData);
                FeedbackHelper.rateApp(context);
                dismiss();
                break;
        }

    }
}
