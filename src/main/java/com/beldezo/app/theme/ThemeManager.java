/*
 * Holds the single shared theme table and the active theme. initialize must run first: it stores
 * the context, loads the themes and picks the current theme from the saved lock mode, with mode 0
 * reading the PIN theme id and any other mode the pattern id. switchTheme and refreshTheme change
 * the current theme and announce it with a local intent_switch_theme broadcast.
 */
package com.beldezo.app.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.beldezo.app.util.AppLockerPrefs;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ThemeManager {

  private static final ThemeManager instance = new ThemeManager();
  private Context context;
  private ThemeLoader themeLoader;
  /**
   * getThemes returns this same map, not a copy.
   */
  private final LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
  private Theme currentTheme;

  private ThemeManager() {
  }

  public static ThemeManager getInstance() {
    return instance;
  }

  public void initialize(Context context) {
    this.context = context;
    this.themeLoader = new ThemeLoader(context);
    LinkedHashMap<String, Theme> loaded = themeLoader.loadThemes();
    if (loaded != null) {
      this.themes.putAll(loaded);
    }
    if (AppLockerPrefs.getLockPinPatternMode(this.context) == 0) {
      int themeId = AppLockerPrefs.getPinThemeId(this.context);
      currentTheme = themes.get(themeId + "");
      // A saved id with no matching theme falls back to theme 0, and switchTheme then also
      // rewrites the saved mode and id. If theme 0 is absent too, currentTheme stays null.
      if (currentTheme == null) {
        switchTheme(0);
      }
    } else {
      int themeId = AppLockerPrefs.getPatternThemeId(this.context);
      currentTheme = themes.get(themeId + "");
      if (currentTheme == null) {
        switchTheme(2);
      }
    }
  }

  public Theme getCurrentTheme() {
    return currentTheme;
  }

  public void switchTheme(int themeId) {
    // Switching to the id that is already active does nothing, not even a broadcast.
    if (currentTheme != null && currentTheme.getId() == themeId) {
      return;
    }
    Theme theme = themes.get(themeId + "");
    if (theme != null) {
      currentTheme = theme;
      // The theme's type decides the mode: type 100 saves mode 0 with the PIN id, and any other
      // type saves mode 1 with the pattern id.
      if (currentTheme.getThemeType() == 100) {
        AppLockerPrefs.setLockPinPatternMode(context, 0);
        AppLockerPrefs.setPinThemeId(context, currentTheme.getId());
      } else {
        AppLockerPrefs.setLockPinPatternMode(context, 1);
        AppLockerPrefs.setPatternThemeId(context, currentTheme.getId());
      }
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_switch_theme"));
    }
  }

  public void refreshTheme() {
    if (AppLockerPrefs.getLockPinPatternMode(context) == 0) {
      int themeId = AppLockerPrefs.getPinThemeId(context);
      // Unlike initialize, this applies no fallback. A saved id missing from the map leaves
      // currentTheme null, while the broadcast still goes out.
      currentTheme = themes.get(themeId + "");
    } else {
      int themeId = AppLockerPrefs.getPatternThemeId(context);
      currentTheme = themes.get(themeId + "");
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_switch_theme"));
  }

  public HashMap<String, Theme> getThemes() {
    return themes;
  }
}
