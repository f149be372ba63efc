package com.miviza.wounddesk.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;

import java.util.Locale;

/**
 * The app's language. Languages are indexed in the order of Config.LOCALE_SET, which is also
 * the order of R.array.arr_languages.
 */
public final class LocaleUtils {

    private static final String logTag = LogUtils.makeLogTag(LocaleUtils.class);

    // Prevents the initialization of this utility class
    private LocaleUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * The device's language if it is one of the supported ones, otherwise the fallback.
     */
    public static String getAppLocale(Context context, String[] supported, String fallback) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        LogUtils.LOGD(logTag, "-   device language: " + language);
        for (String s : supported) {
            if (s.equals(language)) return language;
        }
        return fallback;
    }

    /**
     * The index of the language in Config.LOCALE_SET; a language not in the set gives the index
     * of Config.LOCALE_DEFAULT.
     */
    public static int getLocaleByIndex(String language) {
        for (int i = 0; i < Config.LOCALE_SET.length; i++) {
            if (Config.LOCALE_SET[i].equals(language)) return i;
        }
        for (int i = 0; i < Config.LOCALE_SET.length; i++) {
            if (Config.LOCALE_SET[i].equals(Config.LOCALE_DEFAULT)) return i;
        }
        return 0;
    }

    /**
     * Stores the language at the index of Config.LOCALE_SET; App applies it to the application
     * (and keeps it for configuration changes), and it is applied to the context's resources, so
     * screens made from now on show it.
     */
    public static void setLocaleByIndex(Context context, int index) {
        String language = Config.LOCALE_SET[index];
        LogUtils.LOGD(logTag, "--- setLocaleByIndex(): " + language);
        PrefUtils.setLocale(context, language);
        App.setLocale();

        Resources resources = context.getResources();
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.locale = new Locale(language);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }
}
