package com.miviza.wounddesk.android.utils;

import android.util.Log;

import com.miviza.wounddesk.android.Config;

/**
 * Logging helpers over android.util.Log. Nothing is logged unless Config.LOG_ENABLED is set;
 * debug messages are written only when Config.DEBUG is set as well.
 */
public final class LogUtils {

    private static final String LOG_PREFIX = "wd_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    // Prevents the initialization of this utility class
    private LogUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Returns the prefixed simple class name, cut to the 23 characters a log tag may have.
     */
    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            return tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }

    public static void LOGD(final String tag, String message) {
        if (Config.LOG_ENABLED && Config.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void LOGE(final String tag, String message) {
        if (Config.LOG_ENABLED) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        if (Config.LOG_ENABLED) {
            Log.e(tag, String.valueOf(message), cause);
        }
    }
}
