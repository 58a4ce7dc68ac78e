/*
 * Process-wide singleton that holds native ads, their listeners and per-key locks. init must run
 * before other use: it keeps the context, builds the AdCacheStore, which restores no-fill times,
 * and reads from FeedbackHelper whether ads are enabled.
 */
package com.beldezo.app.ad;

import android.content.Context;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.beldezo.app.util.FeedbackHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AdManager {
    private Context context;

    private HashMap<String, NativeAd> ads = new HashMap<>();

    private HashMap<String, Object> adLocks = new HashMap<>();

    private HashMap<String, AdListener> listeners = new HashMap<>();

    private HashMap<String, Object> failedLocks = new HashMap<>();

   private HashSet<String> loadingKeys = new HashSet<>();

    private static AdManager instance;

    private AdCacheStore cacheStore;

    private boolean enabled = true;

    private HashMap<String, AdMate> adMates = new HashMap<>();
    private AdManager(){

    }

    public void init(Context context){
        this.context = context;
        cacheStore = new AdCacheStore(this, this.context);
        enabled = FeedbackHelper.isAdEnabled(context);
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same one afterwards.
     */
    public static AdManager getInstance(){
        if(instance == null){
            synchronized (AdManager.class){
                instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * Reports failure by calling onError with two null arguments; the key is not used, and a null
     * listener is ignored.
     */
    public void notifyListener(String key, AdListener listener){
        if(listener != null){
            listener.onError(null, null);
        }
    }

    /**
     * Drops only the listener and failed-lock entries for the key; cached ads, ad locks and
     * loading keys stay in place.
     */
    public void removeAd(String key){
        listeners.remove(key);
        failedLocks.remove(key);
    }

    public void onAdLoaded(String key){

    }
}
