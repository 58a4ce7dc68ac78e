package com.facebook.ads;

/** Stand-in for Facebook's Audience Network SDK: the ad type; no ad is ever served. */
public interface Ad {
}
