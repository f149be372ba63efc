package com.miviza.wounddesk.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of the installed app.
 */
public final class VersionUtils {

    /**
     * Tag for the LOGE call when the package lookup fails.
     */
    private static final String logTag = LogUtils.makeLogTag(VersionUtils.class);

    // Prevents the initialization of this utility class
    private VersionUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName and versionCode are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(logTag, "!!! Package not found", e);
            // Both public getters turn this null into an empty string.
            return null;
        }
    }

    /**
     * The version name, e.g. "1.7.002", or "" when it can not be read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a missing versionName both give "", so this never returns null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The version name followed by a dot and the version code, e.g. "1.7.002.12".
     */
    public static String getAppBuild(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName + "." + info.versionCode : "";
    }
}
