/*
 * Holds the app's constants in one static class: build switches copied from BuildConfig,
 * preference settings, server endpoint paths, local file names, and image, HTTP, idle-session and
 * cache limits. The non-final fields start at Java defaults (null or 0) and carry no value until
 * other code assigns them.
 */
package com.miviza.wounddesk.android;

import android.content.Context;

public class Config {

    // CHANGE IT TO NEEDED BUILD TYPE! //
    // boolean values set in Build config
    public static final boolean OFFLINE = BuildConfig.OFFLINE;
    /**
     * Both switches mirror the generated BuildConfig values, and both are false in this build;
     * DEBUG reads DEBUG_MODE, not BuildConfig.DEBUG.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG_MODE;
    // ------------------------------- //

    public static final boolean LOG_ENABLED = true;
    public static final boolean ANALYTICS_ENABLED = true;
    public static final boolean LOGGING = false;

    public static final String APP_NAME = "wounddesk";
    /**
     * Joins to "com.miviza.wounddesk.android", the same string as BuildConfig.APPLICATION_ID.
     */
    public static final String PACKAGE_NAME = "com.miviza." + APP_NAME + ".android";
    public static String VERSION;


    // PREFERENCES
    public static final String PREF_NAME = "WD-Prefs";
    public static final int PREF_MODE = Context.MODE_PRIVATE; // private for this app only
    /**
     * The default "en" is also listed in LOCALE_SET, so it is one of the three supported codes.
     */
    public static final String LOCALE_DEFAULT = "en";
    public static final String[] LOCALE_SET = {"de", "fr", "en"};

    /**
     * Left unassigned here, so these stay null until set at runtime; the endpoint paths below all
     * start with "/".
     */
    public static String HOST;
    public static String APP_DOMAIN;
    public static String ADM_DOMAIN;

    public static final String AUTH_PATH = "/modules/auth/auth-v2.php";
    public static final String PATIENTS_URI = "/modules/patients/json_patients-v2.php";
    public static final String TEAM_URI = "/modules/team/json_team-v2.php";
    public static final String IMAGES_URI = "/modules/images/upload-v2.php";
    public static final String IMAGES_URI_FOLDER = "/uploads/img/";
    public static final String CONSULTATIONS_SAVE_URI = "/modules/consultations/insert-v2.php";
    public static final String FEEDBACK_URI = "/modules/feedback/feedback-v2.php";
    public static final String LOGGING_URI = "/modules/logging/logger.php";
    public static final String SUPPORT_URI = "/modules/support/support-v2.php";
    public static final String NOTIFICATION_URI = "/modules/notifications/app-notification-v2.php";

    public static final String FACEBOOK_URI = "https://mobile.facebook.com/examplecompany";
    public static final String TWITTER_URI = "https://mobile.twitter.com/examplecompany";

    public static final String WD_SIGNUP_URL =  "/mobile/signup/";
    public static final String WD_REPORT_URL =  "/modules/report/report_manager-v2.php";

    public static final String DATA_OFFLINE_FOLDER = "offline/data/";
    public static final String IMAGES_OFFLINE_FOLDER = "offline/images/";
    public static final String DEVICE_REGISTER_FILE = "device_reg.dat";
    public static final String ACCOUNT_SETTINGS_FILE = "account_settings.txt";

    // Image sizes
    public static int IMG_SIZE_WIDTH;
    /**
     * Width, height and REF_SIZE have no initial value and read as 0 until assigned.
     */
    public static int IMG_SIZE_HEIGHT;
    public static double REF_SIZE;
    public static final String IMG_TEMP_FILENAME = "wd-tmp.jpg";

    // HTTP
    public static final int HTTP_TIMEOUT = 30000;

    // session
    public static int IDLE_TIMEOUT = 15 * 60 * 1000; // 15 mins (user activity timer)
    /**
     * With IDLE_TIMEOUT at 15 * 60 * 1000 = 900000 and a check every 5000, about 180 checks pass
     * before the idle limit is reached; IDLE_TIMEOUT is not final, so it can be changed at
     * runtime.
     */
    public static final int IDLE_UPDATE = 5 * 1000; // 5 sec (check interval)

    // Cache Manager
    public static long CACHE_EXPIRATION_TIME = 30 * 60 * 1000; // 30min in milliseconds

    // Photo settings
	public static final int JPEG_HIGH_QUALITY = 90;

}
