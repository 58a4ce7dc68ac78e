/*
 * Holds per-key ad state in string-keyed maps: ad metadata plus load, no-fill, reward and show
 * timestamps. Construction restores only the no-fill timestamps through AdCacheUtil, so the other
 * maps start empty.
 */
package com.beldezo.app.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdCacheStore {
    private Context context;
    private AdManager manager;

    private final HashMap<String, AdMate> adMates = new HashMap<>();
    private final HashMap<String, Long> loadTimes = new HashMap<>();
    private final HashMap<String, Long> noFillTimes = new HashMap<>();
    private final HashMap<String, Long> rewardTimes = new HashMap<>();
    private final HashMap<String, Long> showTimes = new HashMap<>();

    public AdCacheStore(AdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        loadCache();
    }

    private void loadCache() {
        try {
            Map<String, Long> noFillTime = AdCacheUtil.loadNoFillTimes(this.context);
            // A null or empty result leaves the map empty, and any read or parse exception is
            // caught and printed, so construction does not fail from it.
            if(noFillTime != null && noFillTime.size() > 0){
                noFillTimes.putAll(noFillTime);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
