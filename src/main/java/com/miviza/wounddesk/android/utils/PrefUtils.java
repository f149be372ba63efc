package com.miviza.wounddesk.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;

import java.util.Map;

/**
 * Reads and writes the app settings in the preferences that App.getPreferences() returns, under
 * the R.string.pref_* keys, so App, AnalyticsManager and the settings screen see the same values.
 */
public final class PrefUtils {

    private static final String logTag = LogUtils.makeLogTag(PrefUtils.class);

    // Prevents the initialization of this utility class
    private PrefUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    private static SharedPreferences prefs() {
        return App.getPreferences();
    }

    private static String key(Context context, int resId) {
        return context.getString(resId);
    }

    private static void putBoolean(Context context, int resId, boolean value) {
        prefs().edit().putBoolean(key(context, resId), value).apply();
    }

    private static void putString(Context context, int resId, String value) {
        prefs().edit().putString(key(context, resId), value).apply();
    }

    /**
     * Writes the default of every setting that has no stored value yet.
     */
    public static void setDefaultPreferences(Context context) {
        LogUtils.LOGD(logTag, "--- setDefaultPreferences() ---");
        SharedPreferences.Editor editor = prefs().edit();
        if (!prefs().contains(key(context, R.string.pref_use_analytics))) {
            editor.putBoolean(key(context, R.string.pref_use_analytics), Config.ANALYTICS_ENABLED);
        }
        if (!prefs().contains(key(context, R.string.pref_use_logs))) {
            editor.putBoolean(key(context, R.string.pref_use_logs), true);
        }
        if (!prefs().contains(key(context, R.string.pref_first_time))) {
            editor.putBoolean(key(context, R.string.pref_first_time), true);
        }
        editor.apply();
    }

    /**
     * Logs every stored setting.
     */
    public static void printPreferences(Context context) {
        LogUtils.LOGD(logTag, "--- printPreferences() ---");
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            LogUtils.LOGD(logTag, "-   " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Removes every stored setting.
     */
    public static void clearPreferences() {
        LogUtils.LOGD(logTag, "--- clearPreferences() ---");
        prefs().edit().clear().commit();
    }

    public static void setLoggedin(Context context, boolean loggedIn) {
        putBoolean(context, R.string.pref_logged_in, loggedIn);
    }

    public static boolean isLoggedin(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_logged_in), false);
    }

    /**
     * True until setFirstTime is called after the first successful registration.
     */
    public static boolean getFirstTime(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_first_time), true);
    }

    public static void setFirstTime(Context context) {
        putBoolean(context, R.string.pref_first_time, false);
    }

    /**
     * The chosen language code, Config.LOCALE_DEFAULT when none is stored.
     */
    public static String getLocale(Context context) {
        return prefs().getString(key(context, R.string.pref_language), Config.LOCALE_DEFAULT);
    }

    public static void setLocale(Context context, String language) {
        putString(context, R.string.pref_language, language);
    }

    public static boolean isTosAccepted(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_tos_accepted), false);
    }

    public static void setTosAccepted(Context context, boolean accepted) {
        putBoolean(context, R.string.pref_tos_accepted, accepted);
    }

    public static boolean isAnalyticsEnabled(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_use_analytics), Config.ANALYTICS_ENABLED);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        putBoolean(context, R.string.pref_use_analytics, enabled);
    }

    public static boolean isBugTrackerEnabled(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_use_logs), true);
    }

    public static void setBugTrackerEnabled(Context context, boolean enabled) {
        putBoolean(context, R.string.pref_use_logs, enabled);
    }

    /**
     * The e-mail last entered in the feedback dialog, or null.
     */
    public static String getEmail(Context context) {
        return prefs().getString(key(context, R.string.pref_email), null);
    }

    public static void setEmail(Context context, String email) {
        putString(context, R.string.pref_email, email);
    }

    /**
     * True once the camera's marker hint has been confirmed.
     */
    public static boolean getMarkerHintShowed(Context context) {
        return prefs().getBoolean(key(context, R.string.pref_marker_hint), false);
    }

    public static void setMarkerHintShowed(Context context) {
        putBoolean(context, R.string.pref_marker_hint, true);
    }
}
