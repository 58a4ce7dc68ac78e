package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for Flurry's analytics SDK: only logs, sends nothing. */
public class FlurryAgent {
    private static final String TAG = "Analytics";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Ignores context and key; the real agent starts tracking and uploads events.
     */
    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void logEvent(String event) {
        log(event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        log(event + " " + params);
    }

    public static void onStartSession(Context context) {
        log("session start");
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
