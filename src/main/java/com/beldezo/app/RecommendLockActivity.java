/*
 * Offers a one-tap lock for recommended apps. A background task turns the recommended package list
 * into entries for the apps that are installed, then hands them to the adapter, which also
 * receives item clicks. If none are installed, the screen jumps straight to MainActivity.
 * Otherwise the one-tap button merges the selected packages into the stored locked set, saves and
 * broadcasts it, logs how many were listed, and opens MainActivity. Back is ignored, so these two
 * routes are the only ways out.
 */
package com.beldezo.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.alpha.applock.lite.R;
import com.beldezo.app.adapter.RecommendAdapter;
import com.beldezo.app.model.SortableEntry;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.ParallelAsyncTask;
import com.beldezo.app.util.RecommendedApps;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 一键锁定应用
 */
public class RecommendLockActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private RecommendAdapter recommendAdapter;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_lock);
        initViews();
        loadRecommendApps();

        FlurryAgent.logEvent("RecommendLockActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listview);
        // The adapter handles item clicks itself, and getApps later returns its list for locking.
        recommendAdapter = new RecommendAdapter(this);
        listView.setAdapter(recommendAdapter);
        listView.setOnItemClickListener(recommendAdapter);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.tv_one_tap).setOnClickListener(this);
    }

    private void loadRecommendApps() {
        new ParallelAsyncTask<Void, Void, List<SortableEntry>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute and onPostExecute run on the main thread, so the progress bar can
                // be toggled here.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<SortableEntry> doInBackground(Void... params) {

                List<SortableEntry> recommendApps = new ArrayList<>();
                // RecommendedApps.packageList is a semicolon-separated list of package names. Only
                // installed ones become entries, each once.
                List<String> appList = Arrays.asList(RecommendedApps.packageList.split(";"));
                PackageManager pm = getPackageManager();
                // The LinkedHashSet drops repeated names while keeping list order: "a;b;a" yields
                // a, then b.
                for (String packageName : new LinkedHashSet<>(appList)) {
                    try {
                        // Packages that are not installed make getPackageInfo throw, and the empty
                        // catch skips them.
                        PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                        if (pkgInfo != null) {
                            SortableEntry app = new SortableEntry();
                            app.setPackageName(packageName);
                            String label = pm.getApplicationLabel(pkgInfo.applicationInfo).toString();
                            app.setLabel(label);
                            // Every entry starts selected. Only selected entries are locked by the
                            // one-tap button.
                            app.setSelected(true);
                            recommendApps.add(app);
                        }
                    } catch (Exception e) {
                    }
                }
                return recommendApps;
            }

            @Override
            protected void onPostExecute(List<SortableEntry> sortableEntries) {
                progressBar.setVisibility(View.GONE);
                // The adapter gets the list before the empty check, so it is set even when the
                // screen is about to close.
                recommendAdapter.setApps(sortableEntries);
                if (sortableEntries == null || sortableEntries.size() == 0) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    RecommendLockActivity.this.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one_tap:
                lockSelectedApps();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void lockSelectedApps() {
        // New packages are merged into the stored set, so apps locked earlier stay locked.
        HashSet<String> lockedApps = AppLockerPrefs.getLockedApps(getApplicationContext());
        List<SortableEntry> apps = recommendAdapter.getApps();
        int count = 0;
        if (apps != null && apps.size() > 0) {
            // Count is the number of entries listed, not the number selected. For example, 5
            // listed with 2 unselected reports 5.
            count = apps.size();
            for (SortableEntry app : apps) {
                if (app.isSelected()) {
                    lockedApps.add(app.getPackageName());
                }
            }
            // The set is saved first, then the same set is broadcast so running components can
            // update their copy.
            AppLockerPrefs.setLockedApps(getApplicationContext(), lockedApps);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("intent_sync_locked_apps");
            intent.putExtra("intent_sync_locked_apps_key", lockedApps);
            manager.sendBroadcast(intent);
        }
        // The event is logged even when nothing was listed, with Count "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("Count", count + "");
        FlurryAgent.logEvent("recommend count", params);
    }


    @Override
    public void onBackPressed() {
        //一键锁定应用的界面不允许返回
    }

    @Override
    public void finish() {
        // Every exit path goes through finish, so each one uses the fade-out exit animation.
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
