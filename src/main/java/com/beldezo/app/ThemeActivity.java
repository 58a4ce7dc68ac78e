/*
 * Lists themes in a grid whose ThemeAdapter both supplies the cells and handles taps on them.
 * Spacing and padding are scaled from screen size in applyGridSpacing. On every resume, the
 * adapter is told its data changed 350 ms later, so the grid redraws its items.
 */
package com.beldezo.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.alpha.applock.lite.R;
import com.beldezo.app.adapter.ThemeAdapter;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.util.DimenUtils;
import com.flurry.android.FlurryAgent;

public class ThemeActivity extends BaseActivity {
    private GridView gridView;
    private ThemeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        initViews();
        FlurryAgent.logEvent("ThemeActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // titleView is bound by super.initViews, so this line must come after that call.
        titleView.setText(R.string.theme);
        gridView = (GridView) findViewById(R.id.gridView);
        applyGridSpacing(gridView);
        adapter = new ThemeAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
    }

    // Spacing scaled from a 1080x1920 reference layout
    private void applyGridSpacing(GridView gridView) {
        int width = DimenUtils.getScreenWidth(this);
        int height = DimenUtils.getScreenHeight(this);
        // 30 px at the reference size, scaled by width and by height separately. On a 720x1280
        // screen both come out to 20 px (720*30/1080 and 1280*30/1920); the casts truncate any
        // fraction.
        int horizontalSpacing = (int) (width * 30f / 1080f);
        int verticalSpacing = (int) (height * 30f / 1920f);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        // Padding reuses the spacing on the left, top and right, with no bottom padding.
        gridView.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, 0);
        ViewCompat.setOverScrollMode(gridView, View.OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AdManager.getInstance().removeAd("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ThemeActivity", "onResume");
        // The Handler is created on the UI thread, so notifyDataSetChanged runs there once the 350
        // ms delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 350);
    }

}
