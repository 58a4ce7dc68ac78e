/*
 * Sets up process-wide services in onCreate: crash reporting, analytics, the bitmap cache, a
 * shared OkHttp client with a disk cache, the theme manager and ads, then starts LockService. The
 * static getters return the instance and the client, which are null until onCreate has run. The
 * static boost fields hold the last boost time and memory figures read by isBoostExpired and other
 * code.
 */
package com.beldezo.app;

import android.app.Application;
import android.content.Intent;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import com.crashlytics.android.Crashlytics;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.manager.BitmapCache;
import com.beldezo.app.theme.ThemeManager;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class LockApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static LockApplication instance;
    private static OkHttpClient httpClient;
    public static long lastBoostTime;

    public static int usedMemoryAfterBoost;
    public static int boostedMemory;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_ANALYTICS_API_KEY");
        BitmapCache.getInstance().init(this);
        initHttpCache("httpCache");
        ThemeManager.getInstance().initialize(this);
        AdManager.getInstance().init(getApplicationContext());
        startService(new Intent(this, LockService.class));
    }

    // 10 MB disk cache for the shared HTTP client
    private void initHttpCache(String cacheName) {
        // 10 << 20 = 10 × 1,048,576 = 10,485,760 bytes.
        Cache cache = new Cache(new File(getCacheDir(), cacheName), 10 << 20);
        httpClient = new OkHttpClient.Builder().cache(cache).build();
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static LockApplication getInstance() {
        return instance;
    }

    // True once more than ten minutes have passed since the last boost
    public static boolean isBoostExpired() {
        // 1000 × 60 × 10 = 600,000 ms. lastBoostTime starts at 0, so this returns true before any
        // boost is recorded.
        return System.currentTimeMillis() - lastBoostTime > 1000 * 60 * 10;
    }
}
