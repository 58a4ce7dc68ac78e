/*
 * Asks whether to lock the package named in the launching intent's "intent_extra_package" extra,
 * showing its icon and label. OK adds the package to the stored locked set, broadcasts the whole
 * set locally on "intent_sync_locked_apps", then saves it. No just closes the screen.
 */
package com.beldezo.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.util.AppLockerPrefs;

import java.util.HashSet;

public class PackageAddedActivity extends BaseActivity implements View.OnClickListener {


    private ImageView appIcon;
    private TextView noticeText;

    private View noButton;
    private View okButton;

    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_added);
        initViews();
        showAppInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noButton = findViewById(R.id.tv_no);
        okButton = findViewById(R.id.tv_ok);
        noButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    private void showAppInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("intent_extra_package");
            // A missing or empty package name closes the screen at once, before any lookup.
            if (TextUtils.isEmpty(packageName)) {
                finish();
                return;
            }
        }
        PackageManager pm = getPackageManager();
        try {
            Drawable drawable = pm.getApplicationIcon(packageName);
            appIcon.setImageDrawable(drawable);
            String label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            noticeText.setText(label + " " + getResources().getString(R.string.app_added_notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                finish();
                break;
            case R.id.tv_ok:
                HashSet<String> lockedApps = AppLockerPrefs.getLockedApps(getApplicationContext());
                // Because this is a set, adding an already locked package changes nothing, though
                // the broadcast and save still run.
                lockedApps.add(packageName);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("intent_sync_locked_apps");
                // The set travels as a Serializable extra, so receivers get the full locked set,
                // not just the new package.
                intent.putExtra("intent_sync_locked_apps_key", lockedApps);
                manager.sendBroadcast(intent);
                AppLockerPrefs.setLockedApps(getApplicationContext(), lockedApps);
                finish();
                break;
        }
    }
}
