/*
 * Lays out theme previews in a list and puts a native ad at row 4 whenever nativeAd is set.
 * getView and onItemClick map a position back to the themes list by skipping the ad slot, so rows
 * after it read the theme one index lower. The constructor runs computeSizes once, and its row and
 * preview heights come from the screen width. Each theme row loads its preview through Glide and
 * shows marks for the current theme, for a theme that needs downloading and for a new theme.
 * Tapping a theme row opens ThemeDetailActivity for it.
 */
package com.beldezo.app.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alpha.applock.lite.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.beldezo.app.ThemeActivity;
import com.beldezo.app.ThemeDetailActivity;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.ad.view.NativeAdView;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.DimenUtils;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdListener {

  private ArrayList<Theme> themes;
  private ThemeActivity activity;
  private int previewHeight;
  private int adHeight;
  private Ad nativeAd;
  private final PackageManager packageManager;

  public ThemeAdapter(ThemeActivity activity) {
    this.activity = activity;
    themes = new ArrayList<>();
    // Themes are copied out of ThemeManager's map once. The list follows that map's iteration
    // order and is not refreshed later.
    themes.addAll(ThemeManager.getInstance().getThemes().values());
    packageManager = this.activity.getPackageManager();
    computeSizes();
    AdManager.getInstance().notifyListener("", this);
  }

  private void computeSizes() {
    int screenWidth = DimenUtils.getScreenWidth(activity);
    int minimalFor2Columns = DimenUtils.dpToPx(activity, 2F);

    // Both heights scale a 1080-wide layout to the real screen. For a 720 px screen, previewHeight
    // is 720*880/1080 = 586, and adHeight is 720*495/1080 = 330 plus twice the pixel size of 2 dp.
    previewHeight = (int) (screenWidth * 880F / 1080F);
    adHeight = minimalFor2Columns * 2 + (int) (495F * screenWidth / 1080F);
  }

  @Override
  public int getCount() {
    // The ad adds one row. For example, 6 themes plus an ad give 7 rows, with the ad at row 4.
    return nativeAd == null ? themes.size() : themes.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (nativeAd != null) {// position 4 holds the ad
      if (position == 4) {
        // Ad rows are never given a tag here, while theme rows carry a ThemeViewHolder. A recycled
        // view that has a tag is therefore a theme row, and a fresh ad view is inflated in its
        // place.
        if (convertView == null || convertView.getTag() != null) {
          convertView = LayoutInflater.from(activity).inflate(R.layout.item_theme_ad, parent, false);
          ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
          layoutParams.height = previewHeight;
          layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          convertView.setLayoutParams(layoutParams);

        }
        bindAd(convertView);
        return convertView;
      }
      // Rows after the ad shift back by one: row 5 shows themes[4].
      if (position > 4) {
        position--;
      }
    }

    Theme theme = themes.get(position);
    View rowView;
    ThemeViewHolder holder;

    // A null tag means there is no view to reuse, or the view is a recycled ad view, which cannot
    // hold a theme.
    if (convertView == null || convertView.getTag() == null) {
      rowView = LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false);
      holder = new ThemeViewHolder(rowView);
      rowView.setTag(holder);

      ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
      layoutParams.height = previewHeight;
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      rowView.setLayoutParams(layoutParams);
    } else {
      rowView = convertView;
      holder = (ThemeViewHolder) convertView.getTag();
    }

    // The preview's height is set on every bind, reused rows included, so each preview gets
    // previewHeight whatever row it came from.
    ViewGroup.LayoutParams layoutParams = holder.preview.getLayoutParams();
    layoutParams.height = previewHeight;
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    holder.preview.setLayoutParams(layoutParams);

    Glide.with(activity)
        .load(theme.getPreviewUrl())
        .asBitmap()
        .format(DecodeFormat.PREFER_ARGB_8888)
        .centerCrop()
        .placeholder(R.drawable.theme_preview)
        .into(holder.preview);

    // Each mark is set both ways on every bind, because a reused row would otherwise keep the
    // previous theme's marks. INVISIBLE rather than GONE keeps the row's layout unchanged.
    if (ThemeManager.getInstance().getCurrentTheme().getId() == theme.getId()) {
      holder.selectedMark.setVisibility(View.VISIBLE);
    } else {
      holder.selectedMark.setVisibility(View.INVISIBLE);
    }

    if (theme.getResType() == 2000 &&
        !isInstalled(theme.getPackageName())) {
      holder.downloadMark.setVisibility(View.VISIBLE);
    } else {
      holder.downloadMark.setVisibility(View.INVISIBLE);
    }

    // The new mark also hides once the theme's package is installed.
    if (theme.isNew() && !isInstalled(theme.getPackageName())) {
      holder.newMark.setVisibility(View.VISIBLE);
    } else {
      holder.newMark.setVisibility(View.INVISIBLE);
    }

    return rowView;
  }

  private void bindAd(View convertView) {
    NativeAdView adView = (NativeAdView) convertView.findViewById(R.id.adView);
    // Binds only when the view holds no ad or a different one, so redrawing the same row does not
    // bind the same ad again.
    if (adView.getBindAd() == null || adView.getBindAd() != nativeAd) {
      adView.bindAd((NativeAd) nativeAd);
    }
  }

  static class ThemeViewHolder {
    ImageView preview;
    ImageView selectedMark;
    ImageView downloadMark;
    ImageView newMark;

    public ThemeViewHolder(View view) {
      preview = (ImageView) view.findViewById(R.id.iv_theme_preview);
      selectedMark = (ImageView) view.findViewById(R.id.iv_selected);
      downloadMark = (ImageView) view.findViewById(R.id.iv_download);
      newMark = (ImageView) view.findViewById(R.id.iv_new);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps on the ad slot do nothing here. Other positions use the same shift as getView.
    if (nativeAd != null && position == 4) {//if the index 4 is ad

    } else {
      if (nativeAd != null && position > 4) {
        position--;
      }

      Theme theme = themes.get(position);

      Intent intent = new Intent(activity, ThemeDetailActivity.class);
      // The theme goes to ThemeDetailActivity as the "Theme" extra, and the default transition is
      // replaced by a fade.
      intent.putExtra("Theme", theme);
      activity.startActivity(intent);
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  @Override
  public void onError(Ad ad, AdError adError) {
  }

  private boolean isInstalled(String packageName) {
    PackageInfo packageInfo = null;

    try {
      // getPackageInfo throws NameNotFoundException for a package that is not installed, which
      // leaves packageInfo null and returns false. Flags 0 asks for no extra package details.
      packageInfo = packageManager.getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      // not installed
    }

    return packageInfo != null;
  }
}
