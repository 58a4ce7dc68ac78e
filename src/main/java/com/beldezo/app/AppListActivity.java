/*
 * Lists launcher apps so the user can choose which ones to lock. Loading runs as a task: the
 * locked set is read from prefs, given to the adapter as its selection and passed to the loader,
 * then the results are added and sorted. The search field filters the adapter, and collapsing it
 * resets the filter. On stop, the adapter's selection is broadcast locally and written back to
 * prefs, so changes are kept when the screen is left.
 */
package com.beldezo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.alpha.applock.lite.R;
import com.beldezo.app.adapter.AppsAdapter;
import com.beldezo.app.core.AppListLoader;
import com.beldezo.app.model.SortableEntry;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.ParallelAsyncTask;
import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.List;

public class AppListActivity extends BaseActivity {

    private ListView listView;
    private AppsAdapter adapter;

    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_list);
        initViews();
        loadApps();

        FlurryAgent.logEvent("AppListActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();

        // titleView is inherited and set up by super.initViews(), so the super call must come
        // first.
        titleView.setText(R.string.apps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is blanked because titleView shows the title instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.lv_apps);
        adapter = new AppsAdapter(this);
        listView.setAdapter(adapter);
        // The adapter is also the click listener, so selecting or unselecting an app is handled
        // inside it.
        listView.setOnItemClickListener(adapter);
    }

    private void loadApps() {
        new ParallelAsyncTask<Void, Void, List<SortableEntry>>() {
            private HashSet<String> lockedPackages;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The locked set is read on the UI thread before loading. The background load and
                // the adapter then share the same snapshot.
                lockedPackages = AppLockerPrefs.getLockedApps(getApplicationContext());
                adapter.setSelectedPackages(lockedPackages);
                AppListActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<SortableEntry> doInBackground(Void... params) {
                // The loader receives the same locked set the adapter already holds, so both see
                // the same selection.
                return AppListLoader.loadLauncherApps(getApplicationContext(), lockedPackages);
            }

            @Override
            protected void onPostExecute(List<SortableEntry> sortableLockAppEntries) {
                adapter.addApps(sortableLockAppEntries);
                // Sorting runs after the add so the new entries are ordered too.
                adapter.sortApps();
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is re-sorted on each resume.
        if (adapter != null) {
            adapter.sortApps();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is non-null here because initViews runs in onCreate. The action and extra
        // key strings must match those used by whatever receives this broadcast.
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
        Intent localIntent = new Intent("intent_sync_locked_apps");
        localIntent.putExtra("intent_sync_locked_apps_key", adapter.getSelectedPackages());
        local.sendBroadcast(localIntent);
        // Persisted after the broadcast so the prefs hold the same set that was sent.
        AppLockerPrefs.setLockedApps(getApplicationContext(), adapter.getSelectedPackages());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    adapter.filterApps(query);
                }
                // Every keystroke re-filters; returning true marks the change as handled.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                Log.i("AppListActivity", "onMenuItemActionCollapse");
                if (adapter != null) {
                    adapter.resetFilter();
                }
                // The title is hidden while search is expanded so the field takes its place, and
                // restored here.
                titleView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Log.i("AppListActivity", "onMenuItemActionExpand");
                titleView.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("AppListActivity", "onOptionsItemSelected");
        if (item.getItemId() == R.id.action_search) {
            // The search item's click is consumed here; expanding and collapsing it is handled by
            // the expand listener.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
