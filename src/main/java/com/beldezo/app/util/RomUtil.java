/*
 * Identifies the vendor ROM on the first query, by reading system properties through the getprop
 * command, and caches the answer in static fields. isRom tries the MIUI, EMUI, OPPO and vivo
 * version properties in that order. Failing those, it looks for FLYME in Build.DISPLAY, and
 * otherwise uses the upper-cased manufacturer name. Each isXxx helper just compares that cached
 * name with its constant.
 */
package com.beldezo.app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {

    private static final String EMUI = "EMUI";
    private static final String MIUI = "MIUI";
    private static final String VIVO = "VIVO";
    private static final String OPPO = "OPPO";
    private static final String FLYME = "FLYME";
    private static final String QIHU = "QIHU";
    private static final String SMARTISAN = "SMARTISAN";
    private static final String UNKNOWN = "unknown";

    /**
     * romName is filled in by the first isRom call. romInfo holds the matching property value,
     * Build.DISPLAY for Flyme, or "unknown".
     */
    private static String romName;
    private static String romInfo;

    public static boolean isEmui() {
        return isRom(EMUI);
    }

    public static boolean isMiui() {
        return isRom(MIUI);
    }

    public static boolean isVivo() {
        return isRom(VIVO);
    }

    public static boolean isOppo() {
        return isRom(OPPO);
    }

    public static boolean isFlyme() {
        return isRom(FLYME);
    }

    public static boolean isQihu() {
        return isRom(QIHU);
    }

    public static boolean isSmartisan() {
        return isRom(SMARTISAN);
    }

    public static boolean isRom(final String rom) {
        // Once the name is cached, later calls only compare strings and start no process.
        if (romName != null) {
            return romName.equals(rom);
        }

        if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = MIUI;
        } else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.build.version.emui"))) {
            romName = EMUI;
        } else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.build.version.opporom"))) {
            romName = OPPO;
        } else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.vivo.os.version"))) {
            romName = VIVO;
        } else {
            romInfo = Build.DISPLAY;
            if (romInfo.toUpperCase().contains(FLYME)) {
                romName = FLYME;
            } else {
                romInfo = UNKNOWN;
                // This fallback is the only way isQihu or isSmartisan can return true: the
                // upper-cased manufacturer must equal that name. For example, "Xiaomi" without the
                // MIUI property becomes "XIAOMI".
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    /**
     * Returns the first output line of getprop, or null when the command cannot be run or read.
     * isRom treats both null and empty as a missing property.
     */
    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = br.readLine();
            br.close();
        } catch (IOException e) {
            Log.e("RomUtil", "Unable to read prop " + propName, e);
            return null;
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
