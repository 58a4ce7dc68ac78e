package com.crashlytics.android.core;

import android.util.Log;

/** Stand-in for Crashlytics' core: logs exceptions locally, sends nothing. */
public class CrashlyticsCore {
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; real Crashlytics uploads non-fatal reports.
     */
    public void logException(Throwable t) {
        Log.e("Crashlytics", "logException", t);
    }
}
