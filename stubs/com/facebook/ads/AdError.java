package com.facebook.ads;

/** Stand-in for Facebook's Audience Network SDK: an ad error. */
public class AdError {
}
