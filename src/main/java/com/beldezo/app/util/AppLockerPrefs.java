/*
 * Static accessors for an app locker's settings, all kept in the private (mode 0)
 * SharedPreferences file "appLocker". Each setter writes with commit, which runs synchronously on
 * the calling thread. Each getter supplies its own default when the key is absent. The
 * locked-package set is stored as one semicolon-joined string rather than a string set, so
 * getLockedApps and setLockedApps must agree on that format. Pattern and PIN passwords, the
 * PIN/pattern mode, theme ids, the lock delay and several boolean flags each live under a separate
 * key.
 */
package com.beldezo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class AppLockerPrefs {
    /**
     * Every accessor opens this file name; renaming it would leave already stored values unread.
     */
    private static final String NAME = "appLocker";
    /**
     * The key strings are what is persisted on disk; renaming one loses the value saved under the
     * old name.
     */
    private static final String PRE_LOCKED_APPS = "pre_lockedApps";
    private static final String PRE_LOCK_MODE = "pre_lockMode";
    private static final String PRE_LOCK_DELAY = "pre_lockDelay";
    //为了区分模式的逻辑
    private static final String PRE_LOCK_PATTERN_PASSWORD = "pre_lock_pattern_password";
    /**
     * PIN and pattern passwords use separate keys, so saving one never overwrites the other.
     */
    private static final String PRE_LOCK_PIN_PASSWORD = "pre_lock_pin_password";
    private static final String PRE_LOCK_PIN_PATTERN_MODE = "pre_lockMode_pin_pattern";
    private static final String PRE_LOCK_INSTALL_APP = "pre_lock_install_app";

    private static final String PREFERENCES_THEME_PATTERN_ID = "preferences_theme_pattern_id";
    private static final String PREFERENCES_THEME_PIN_ID = "preferences_theme_pin_id";
    private static final String PREFERENCES_LAST_THEME_COUNT = "preferences_last_theme_count";
    private static final String PREFERENCES_PERMIT_WINDOW = "preferences_permit_window";
    private static final String PREFERENCES_INSTEALTH_MODE = "preferences_InStealthMode";
    private static final String PREFERENCES_ENABLE_LOCKSCREEN = "preferences_enable_lockscreen";
    private static final String PREFERENCES_NOTICE_LOCKSCREEN = "preferences_NOTICE_lockscreen";

    private static final String PREFERENCES_VIBRATE = "preferences_vibrate";
    private static final String PREFERENCES_HAS_RATE = "preferences_has_rate";
    private static final String PREFERENCE_START_COUNT = "preferenceStartCount";


    /**
     * Splits the stored string on ';'. A missing or empty value gives an empty set, and repeated
     * names collapse into one. A new set is built on each call, so changes to it are not saved
     * until it is passed to setLockedApps.
     */
    public static HashSet<String> getLockedApps(Context context) {
        String pkgList = context.getSharedPreferences(NAME, 0).getString(PRE_LOCKED_APPS, "");
        HashSet<String> pkgSet = new HashSet<>();
        if (!TextUtils.isEmpty(pkgList)) {
            pkgSet.addAll(Arrays.asList(pkgList.split(";")));
        }
        return pkgSet;
    }

    /**
     * Joins the names with ';' between entries, so {a, b} becomes "a;b" in the set's iteration
     * order. Null or empty input stores "", which getLockedApps reads back as an empty set. A name
     * that itself contains ';' would read back as two entries.
     */
    public static void setLockedApps(Context context, HashSet<String> lockedApps) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (null != lockedApps && lockedApps.size() > 0) {
            StringBuilder packageNames = new StringBuilder();
            Iterator<String> iterator = lockedApps.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                // The counter puts a separator before every entry except the first, so the string
                // never ends with ';'.
                if (count > 0) {
                    packageNames.append(";");
                }
                packageNames.append(iterator.next());
                count++;
            }
            editor.putString(PRE_LOCKED_APPS, packageNames.toString());
        } else {
            editor.putString(PRE_LOCKED_APPS, "");
        }
        // commit returns whether the write succeeded; that result is not checked here.
        editor.commit();
    }

    /**
     * Returns 1 when the key has never been written.
     */
    public static int getLockPinPatternMode(Context context) {
        return context.getSharedPreferences(NAME, 0).getInt(PRE_LOCK_PIN_PATTERN_MODE, 1);
    }

    public static void setLockPinPatternMode(Context context, int pinPatternMode) {
        context.getSharedPreferences(NAME, 0).edit()
                .putInt(PRE_LOCK_PIN_PATTERN_MODE, pinPatternMode).commit();
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public static int getLockMode(Context context) {
        return context.getSharedPreferences(NAME, 0).getInt(PRE_LOCK_MODE, 0);
    }

    public static void setLockMode(Context context, int lockMode) {
        context.getSharedPreferences(NAME, 0).edit().putInt(PRE_LOCK_MODE, lockMode).commit();
    }

    public static long getLockDelay(Context context) {
        // The default is 60 * 1000 = 60000.
        return context.getSharedPreferences(NAME, 0).getLong(PRE_LOCK_DELAY, 60 * 1000);
    }

    public static void setLockDelay(Context context, long lockDelay) {
        context.getSharedPreferences(NAME, 0).edit().putLong(PRE_LOCK_DELAY, lockDelay).commit();
    }

    public static String getPatternPassword(Context context) {
        // Returns "" when no pattern password has been stored.
        return context.getSharedPreferences(NAME, 0).getString(PRE_LOCK_PATTERN_PASSWORD, "");
    }

    public static void setPatternPassword(Context context, String password) {
        context.getSharedPreferences(NAME, 0).edit()
                .putString(PRE_LOCK_PATTERN_PASSWORD, password).commit();
    }

    public static String getPinPassword(Context context) {
        // Returns "" when no PIN password has been stored.
        return context.getSharedPreferences(NAME, 0).getString(PRE_LOCK_PIN_PASSWORD, "");
    }

    public static void setPinPassword(Context context, String password) {
        context.getSharedPreferences(NAME, 0).edit()
                .putString(PRE_LOCK_PIN_PASSWORD, password).commit();
    }

    public static boolean isLockInstallApp(Context context) {
        // Unlike the other flags in this class, this one defaults to true.
        return context.getSharedPreferences(NAME, 0).getBoolean(PRE_LOCK_INSTALL_APP, true);
    }

    public static void setLockInstallApp(Context context, boolean isEnabled) {
        context.getSharedPreferences(NAME, 0).edit()
                .putBoolean(PRE_LOCK_INSTALL_APP, isEnabled).commit();
    }

    public static boolean isVibrate(Context context) {
        return context.getSharedPreferences(NAME, 0).getBoolean(PREFERENCES_VIBRATE, false);
    }

    public static void setVibrate(Context context, boolean enabled) {
        context.getSharedPreferences(NAME, 0).edit().putBoolean(PREFERENCES_VIBRATE, enabled).commit();
    }

    /**
     * The count is stored exactly as given; to increment it, a caller reads it with getStartCount,
     * adds, and writes it back with setStartCount.
     */
    public static int getStartCount(Context context) {
        return context.getSharedPreferences(NAME, 0).getInt(PREFERENCE_START_COUNT, 0);
    }

    public static void setStartCount(Context context, int startCount) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_START_COUNT, startCount);
        editor.commit();
    }

    public static boolean hasRated(Context context) {
        return context.getSharedPreferences(NAME, 0).getBoolean(PREFERENCES_HAS_RATE, false);
    }

    public static void setHasRated(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_HAS_RATE, enabled);
        editor.commit();
    }

    public static int getPinThemeId(Context context) {
        // The PIN theme defaults to 0, while the pattern theme below defaults to 2.
        return context.getSharedPreferences(NAME, 0).getInt(PREFERENCES_THEME_PIN_ID, 0);
    }

    public static void setPinThemeId(Context context, int themeId) {
        context.getSharedPreferences(NAME, 0).edit().putInt(PREFERENCES_THEME_PIN_ID, themeId)
                .commit();
    }

    public static int getPatternThemeId(Context context) {
        return context.getSharedPreferences(NAME, 0).getInt(PREFERENCES_THEME_PATTERN_ID, 2);
    }

    public static void setPatternThemeId(Context context, int themeId) {
        context.getSharedPreferences(NAME, 0).edit().putInt(PREFERENCES_THEME_PATTERN_ID, themeId)
                .commit();
    }

    public static boolean isStealthMode(Context context) {
        // The stealth, lockscreen, lockscreen-notice, rated, vibrate and permit-window flags all
        // default to false.
        return context.getSharedPreferences(NAME, 0).getBoolean(PREFERENCES_INSTEALTH_MODE, false);
    }

    public static void setStealthMode(Context context, boolean enabled) {
        context.getSharedPreferences(NAME, 0).edit()
                .putBoolean(PREFERENCES_INSTEALTH_MODE, enabled).commit();
    }

    public static boolean isLockscreenEnabled(Context context) {
        return context.getSharedPreferences(NAME, 0).getBoolean(PREFERENCES_ENABLE_LOCKSCREEN, false);
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(NAME, 0).edit()
                .putBoolean(PREFERENCES_ENABLE_LOCKSCREEN, enabled).commit();
    }

    public static boolean isLockscreenNoticeEnabled(Context context) {
        return context.getSharedPreferences(NAME, 0)
                .getBoolean(PREFERENCES_NOTICE_LOCKSCREEN, false);
    }

    public static void setLockscreenNoticeEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(NAME, 0).edit()
                .putBoolean(PREFERENCES_NOTICE_LOCKSCREEN, enabled).commit();
    }

    public static int getLastThemeCount(Context context) {
        // Returns 0 until a count has been stored.
        return context.getSharedPreferences(NAME, 0).getInt(PREFERENCES_LAST_THEME_COUNT, 0);
    }

    public static void setLastThemeCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_LAST_THEME_COUNT, count);
        editor.commit();
    }

    public static boolean isPermitWindow(Context context) {
        return context.getSharedPreferences(NAME, 0).getBoolean(PREFERENCES_PERMIT_WINDOW, false);
    }

    public static void setPermitWindow(Context context, boolean permitWindow) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_PERMIT_WINDOW, permitWindow);
        editor.commit();
    }

}
