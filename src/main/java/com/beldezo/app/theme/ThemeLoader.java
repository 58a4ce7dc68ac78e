/*
 * Builds the theme table from the bundled themes.json asset. Gson parses the file into a list of
 * Theme, and each entry is keyed by its id as a string, in file order.
 */
package com.beldezo.app.theme;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

public class ThemeLoader {
  private Context context;

  public ThemeLoader(Context context) {
    this.context = context;
  }

  public LinkedHashMap<String, Theme> loadThemes() {
    return readThemesFromAssets();
  }

  public LinkedHashMap<String, Theme> readThemesFromAssets() {
    // Returns null both when parsing fails and when the file holds no themes, so callers must
    // null-check. A duplicate id keeps the last entry but at the first entry's position.
    LinkedHashMap<String, Theme> themes = null;
    InputStream is = null;
    try {
      is = context.getAssets().open("themes.json");
      Gson gson = new Gson();
      Type listType = new TypeToken<List<Theme>>() {
      }.getType();
      List<Theme> themeList = gson.fromJson(new InputStreamReader(is), listType);
      if (themeList != null && themeList.size() > 0) {
        themes = new LinkedHashMap<>();
        for (Theme theme : themeList) {
          themes.put(theme.getId() + "", theme);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return themes;
  }
}
