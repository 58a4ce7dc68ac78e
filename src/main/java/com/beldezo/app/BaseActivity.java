/*
 * Shared base for the app's activities. Each time the activity becomes visible, onStart opens a
 * Flurry session, and onStop closes it. initViews binds the common back button and title.
 * Subclasses call initViews after setContentView so that the lookups find the layout's views.
 */
package com.beldezo.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.flurry.android.FlurryAgent;

public class BaseActivity extends AppCompatActivity {

    protected View backButton;
    protected TextView titleView;
    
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

    /**
     * A layout without iv_back simply gets no back handler. titleView has no null check, so
     * subclasses that set a title need tv_title in their layout.
     */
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
