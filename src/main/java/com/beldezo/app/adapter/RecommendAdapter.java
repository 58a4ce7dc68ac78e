/*
 * Shows a caller-supplied list of apps as rows with a check box; tapping a row flips that entry's
 * selected flag and redraws the list. setApps stores the caller's list itself, so flags changed by
 * taps are visible to whoever holds that list or reads it back through getApps. Icons are fetched
 * from PackageManager on first use and kept in the shared BitmapCache, keyed by package name.
 */
package com.beldezo.app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.manager.BitmapCache;
import com.beldezo.app.model.SortableEntry;

import java.util.List;

public class RecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private Context context;
    private List<SortableEntry> apps;
    private final BitmapCache iconCache;
    private PackageManager packageManager;

    public RecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        iconCache = BitmapCache.getInstance();
        packageManager = this.context.getPackageManager();
    }

    @Override
    public int getCount() {
        return apps == null? 0: apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position as an Integer rather than the entry. The entry is
        // getApps().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While apps is null getCount is 0, so no row is requested before setApps has run.
        SortableEntry currentEntry = apps.get(position);

        if (convertView == null) {
            // Inflates against the parent without attaching, so the layout's own size attributes
            // apply. The holder rides in the tag so recycled rows reuse it.
            convertView = this.inflater.inflate(R.layout.item_recommend_lock, parent, false);
            convertView.setTag(new RecommendViewHolder(convertView));
        }
        RecommendViewHolder holder = (RecommendViewHolder) convertView.getTag();

        String packageName = currentEntry.getPackageName();
        Bitmap bitmap = iconCache.get(packageName);

        // On a miss the icon is loaded once. A missing package or a non-bitmap icon throws into
        // the catch, which leaves the row without an icon and caches nothing.
        if (bitmap == null) {
            try {
                BitmapDrawable icon = (BitmapDrawable) packageManager.getApplicationIcon(packageName);
                if (icon != null) {
                    bitmap = icon.getBitmap();
                    iconCache.put(packageName, bitmap);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        holder.icon.setImageBitmap(bitmap);
        holder.name.setText(currentEntry.getLabel());
        holder.checkBox.setChecked(currentEntry.isSelected());
        return convertView;
    }

    /**
     * Keeps the reference, not a copy, and redraws. Passing null makes the list empty.
     */
    public void setApps(List<SortableEntry> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public List<SortableEntry> getApps() {
        return apps;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the entry's flag changes here. notifyDataSetChanged makes getView read it again
        // into the check box.
        SortableEntry sortableEntry = apps.get(position);
        sortableEntry.setSelected(!sortableEntry.isSelected());
        notifyDataSetChanged();
    }

    static class RecommendViewHolder {
        ImageView icon;
        TextView name;
        AppCompatCheckBox checkBox;

        public RecommendViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_appsIcon);
            name = (TextView) view.findViewById(R.id.tv_appName);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.cb);
        }
    }
}
