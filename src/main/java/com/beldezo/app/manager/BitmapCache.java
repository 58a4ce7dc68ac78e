/*
 * Process-wide in-memory bitmap cache keyed by string, backed by an LruCache whose budget and
 * entry sizes are both in kilobytes. init must run before put or get, since it creates the cache
 * and sizes it with BitmapUtil.defaultCacheSize.
 */
package com.beldezo.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;
    private Context appContext;
    private static BitmapCache instance;

    private BitmapCache() {

    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed in, so toString can recompute
        // the budget later.
        this.appContext = context.getApplicationContext();
        cache = new LruCache<String, Bitmap>(BitmapUtil.defaultCacheSize(context)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Entry size uses the byte count the API level offers, divided by 1024 with
                // truncation; for example a 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39
                // KB.
                return BitmapUtil.isKitKatOrLater() ? value.getAllocationByteCount()/1024 :
                        BitmapUtil.isHoneycombMr1OrLater() ? value.getByteCount()/1024 : value.getRowBytes() * value.getHeight()/1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public String toString() {
        // maxSize is recomputed from the launcher icon on each call; curSize is the summed
        // kilobyte size of the current entries.
        return String.format("Cache[maxSize=%d][curSize=%d]",
                BitmapUtil.defaultCacheSize(appContext),
                cache.size());
    }
}
