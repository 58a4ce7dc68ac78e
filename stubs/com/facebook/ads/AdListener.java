package com.facebook.ads;

/** Stand-in for Facebook's Audience Network SDK: ad listener, told of an ad or an error. */
public interface AdListener {
    /**
     * The real interface also declares onAdLoaded and onAdClicked.
     */
    void onError(Ad ad, AdError error);
}
