/*
 * Reads persisted no-fill timestamps, a JSON object of string keys to long values, from the
 * noFillTime entry of the private AdCache preferences.
 */
package com.beldezo.app.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AdCacheUtil {

    public static Map<String, Long> loadNoFillTimes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AdCache", Context.MODE_PRIVATE);
        String noFillTime = preferences.getString("noFillTime", "");
        Log.i("AdCacheUtil", "reserializeNoFillTime: " + noFillTime);
        // A missing or empty entry gives null rather than an empty map, so callers must check for
        // null.
        if (TextUtils.isEmpty(noFillTime)) {
            return null;
        }
        // The TypeToken keeps the generic Map<String, Long> type so Gson parses each value as a
        // Long.
        Type type = new TypeToken<Map<String, Long>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(noFillTime, type);
    }
}
