/*
 * Only logs kit names; unlike Fabric, it initializes no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric's crash-reporting SDK: only logs the kits it is given. */
public class Fabric {
    private static Fabric instance;

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
