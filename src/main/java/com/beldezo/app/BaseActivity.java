package com.beldezo.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alpha.applock.lite.R;

public class BaseActivity extends AppCompatActivity {

    protected View backButton;
    protected TextView titleView;
    
    @Override
    protected void onStop() {
        super.onStop();
        com.a.a.a_2.b(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        com.a.a.a_2.a(this);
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
