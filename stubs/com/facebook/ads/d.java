package com.facebook.ads;

/** Stand-in for Facebook's Audience Network SDK: ad listener, told of an ad or an error. */
public interface d {
    void a(a_2 ad, c_2 error);
}
