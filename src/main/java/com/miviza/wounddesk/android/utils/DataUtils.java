package com.miviza.wounddesk.android.utils;

import com.miviza.wounddesk.android.App;

import java.util.Locale;

/**
 * Designation of specific objects and types
 * 
 */

public class DataUtils {

    /**
     * A log prefix
     */
    private static final String logTag = LogUtils.makeLogTag(DataUtils.class);

    // Prevents the initialization of this utility class
    private DataUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Returns a string which is based on a spezified code
     * 
     */
    public static String getCodeString(String code) {
        LogUtils.LOGD(logTag, "--- getCodeString() ---");
        LogUtils.LOGD(logTag, "-   code: " + code);

        // Resource names cannot contain dots, so a code such as "a.b" is looked up as the string
        // resource "a_b".
        String codeString = code.replace(".", "_");

        LogUtils.LOGD(logTag, "-   codeString: " + codeString);

        int codeInt = App.ctx.getResources().getIdentifier(codeString, "string",
                App.ctx.getPackageName());

        LogUtils.LOGD(logTag, "-   codeInt: " + codeInt);

        // getIdentifier returns 0 when no resource matches, and getString(0) then throws
        // Resources.NotFoundException.
        return App.ctx.getString(codeInt);
    }


    /**
     * Returns the country name for the desired language in form of the iso country code
     * 
     */
    public static String getCountryFromISO(String isoCountryCode) {

        // The app's language (e.g. "de" of "de_DE") names the country, e.g. "CH" gives "Schweiz".
        String lang = App.ctx.getResources().getConfiguration().locale.getLanguage();

        Locale loc = new Locale(lang, isoCountryCode);
        String desiredCountryName = loc.getDisplayCountry(loc);

        return desiredCountryName;
    }

}
