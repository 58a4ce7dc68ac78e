package com.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics service: only logs, sends nothing. */
public class a_2 {
    private static final String TAG = "Analytics";
    private static boolean logEnabled;

    public static void a(boolean enabled) {
        logEnabled = enabled;
    }

    public static void a(Context context, String apiKey) {
        log("init");
    }

    public static void a(String event) {
        log(event);
    }

    public static void a(String event, Map<String, String> params) {
        log(event + " " + params);
    }

    public static void a(Context context) {
        log("session start");
    }

    public static void b(Context context) {
        log("session end");
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
