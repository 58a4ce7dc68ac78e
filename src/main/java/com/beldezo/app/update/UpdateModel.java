/*
 * A plain holder filled by JSON parsing; versionCode stays 0 when the JSON lacks it.
 */
package com.beldezo.app.update;

/**
 * The update file's JSON, e.g. {"versionCode": 101}.
 */
public class UpdateModel {
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
