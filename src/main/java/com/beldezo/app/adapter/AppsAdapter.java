/*
 * Feeds a filterable, sortable list of apps in which tapping a row flips that app's selected
 * state. Entries arrive through addApps into both lists, and filterApps and resetFilter rebuild
 * visibleApps from allApps. getView, getItem and onItemClick index visibleApps by row position, so
 * positions refer to the current filter result. onItemClick keeps selection in step in two places:
 * the entry's own flag, which getView shows on the switch, and the package-name set returned by
 * getSelectedPackages. Icons come from the shared BitmapCache and are loaded from PackageManager
 * on first use.
 */
package com.beldezo.app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.manager.BitmapCache;
import com.beldezo.app.model.SortableEntry;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Backs a list of apps with an on/off switch per row. allApps holds every entry added; visibleApps
 * holds the current filter result and shares the same entry objects. selectedPackages holds the
 * package names of the selected entries.
 */
public class AppsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private Context context;
    private PackageManager packageManager;
    private List<SortableEntry> allApps = new ArrayList<>();
    private HashSet<String> selectedPackages = new HashSet<>();
    private final BitmapCache iconCache;
    private List<SortableEntry> visibleApps = new ArrayList<>();

    public AppsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        packageManager = this.context.getPackageManager();
        iconCache = BitmapCache.getInstance();

    }

    @Override
    public int getCount() {
        // Counts only the filtered rows, not allApps.
        return visibleApps == null? 0 : visibleApps.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating without a parent means the root's layout params from item_apps are not
            // applied. The holder is stored as the tag, so recycled rows skip the findViewById
            // lookups.
            convertView = inflater.inflate(R.layout.item_apps, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        SortableEntry model = visibleApps.get(position);
        // The icon cache is a shared singleton keyed by package name. A miss
        // loads the icon once and stores it for later rows.
        Bitmap appIcon = iconCache.get(model.getPackageName());

        if (appIcon == null) {
            try {
                String packageName = model.getPackageName();
                // getApplicationIcon throws when the package is gone, and the cast throws for an
                // icon that is not a BitmapDrawable. Either way the catch leaves appIcon null, the
                // row shows no icon and nothing is cached, so the next bind tries again.
                BitmapDrawable drawable = (BitmapDrawable) packageManager.getApplicationIcon(packageName);

                if (drawable != null) {
                    appIcon = drawable.getBitmap();
                    iconCache.put(model.getPackageName(), appIcon);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("AppsAdapter", "BitmapCache Size: " + iconCache.toString());
        holder.icon.setImageBitmap(appIcon);
        holder.name.setText(model.getLabel());
        // The switch mirrors the entry's flag, not selectedPackages, so the two must agree for the
        // row to show the right state.
        holder.toggle.setChecked(model.isSelected());

        return convertView;
    }

    /**
     * Replaces the set's contents with a copy of the given packages. Null or an empty set is
     * ignored, so this cannot clear the selection. Entry flags are not touched, so rows keep
     * showing their own isSelected state.
     */
    public void setSelectedPackages(HashSet<String> selectedPackages) {
        if (selectedPackages != null && selectedPackages.size() > 0) {
            this.selectedPackages.clear();
            this.selectedPackages.addAll(selectedPackages);
        }
    }

    /**
     * Appends to both lists without sorting or removing duplicates. The same entry objects land in
     * each list, so a flag set through one list shows in the other. Null or empty input triggers
     * no redraw.
     */
    public void addApps(List<SortableEntry> apps) {
        if (apps != null && apps.size() > 0) {
            this.allApps.addAll(apps);
            this.visibleApps.addAll(apps);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set itself, so a caller's changes alter the adapter's selection.
     */
    public HashSet<String> getSelectedPackages() {
        return this.selectedPackages;
    }

    /**
     * Sorts both lists by SortableEntry's natural order. Nothing happens while allApps is empty.
     */
    public void sortApps() {
        if (allApps != null && allApps.size() > 0) {
            Collections.sort(this.allApps);
            Collections.sort(this.visibleApps);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SortableEntry entry = this.visibleApps.get(position);
        // Flips the entry's flag, then mirrors it into selectedPackages. Only a newly selected app
        // is reported to Flurry, as a LockApps event with its package under the Apps key.
        boolean selected = !entry.isSelected();
        entry.setSelected(selected);

        if (selected) {
            this.selectedPackages.add(entry.getPackageName());

            HashMap<String, String> map = new HashMap<>();
            map.put("Apps", entry.getPackageName());
            FlurryAgent.logEvent("LockApps", map);
        }
        else {
            this.selectedPackages.remove(entry.getPackageName());
        }

        // Updates the tapped row's switch directly through its holder instead of redrawing the
        // whole list.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.toggle.setChecked(selected);

        // Keeps the first allApps entry with the same package name in step, even when it is a separate
        // object.
        for (SortableEntry sortableEntry : allApps) {
            if (sortableEntry.getPackageName().equals(entry.getPackageName())) {
                sortableEntry.setSelected(selected);
                break;
            }
        }

        // Runs on every tap, whether the app was selected or cleared.
        AdManager.getInstance().onAdLoaded("");
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public SwitchCompat toggle;

        public ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_appsIcon);
            this.name = (TextView) view.findViewById(R.id.tv_appName);
            this.toggle = (SwitchCompat) view.findViewById(R.id.sc);
        }
    }

    /**
     * Null or empty text leaves the list as it is; use resetFilter() to show everything. Matching
     * is a case-insensitive substring test on the label, e.g. "cam" matches "Camera".
     */
    public void filterApps(String constraint) {
        if (!TextUtils.isEmpty(constraint)) {
            // Both the constraint and each label are lowercased with the default locale, so "CAM"
            // and "Camera" compare as "cam" and "camera".
            String filterText = constraint.toLowerCase();
            Log.i("AppsAdapter", "filter: " + filterText);
            if (this.allApps != null && this.allApps.size() > 0) {
                // Rebuilds visibleApps from allApps in allApps order, so results stay sorted if
                // sortApps or resetFilter ran before. While allApps is empty, visibleApps is left
                // unchanged.
                this.visibleApps.clear();
                for (SortableEntry entry : allApps) {
                    if (entry.getLabel().toLowerCase().contains(filterText)) {
                        Log.i("AppsAdapter", "filter: " + entry.getLabel());
                        this.visibleApps.add(entry);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void resetFilter() {
        this.visibleApps.clear();
        this.visibleApps.addAll(this.allApps);
        // Re-sorts after restoring everything, so the full list shows in natural order even if
        // addApps appended unsorted entries. It notifies even when the list is empty.
        Collections.sort(this.allApps);
        Collections.sort(this.visibleApps);
        notifyDataSetChanged();
    }
}
