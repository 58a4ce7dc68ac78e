package com.beldezo.app;

import android.support.v7.a.d;
import android.view.View;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.analytics.tracker.Analytics;

public class BaseActivity extends d {

    protected View backButton;
    protected TextView titleView;
    
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onActivityStop(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStart(this);
    }

    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        titleView = (TextView) findViewById(R.id.tv_title);
    }

}
