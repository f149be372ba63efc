package com.miviza.wounddesk.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the intents that hand a link, phone number, mail, store page or address to other apps.
 */
public final class IntentUtils {

    private static final String logTag = LogUtils.makeLogTag(IntentUtils.class);

    // Prevents the initialization of this utility class
    private IntentUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.LOGE(logTag, "!!! No activity for " + intent, e);
            return false;
        }
    }

    /**
     * Opens the url in a browser.
     */
    public static void openWebsite(Activity activity, String url) {
        LogUtils.LOGD(logTag, "--- openWebsite() ---");
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void onCallPhone(Activity activity, String phone) {
        LogUtils.LOGD(logTag, "--- onCallPhone() ---");
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    /**
     * Opens a mail app with the given recipients, subject, body and attachment; null parts are
     * left out.
     */
    public static void openMail(Activity activity, String[] to, String subject, String body, Uri attachment) {
        LogUtils.LOGD(logTag, "--- openMail() ---");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) intent.putExtra(Intent.EXTRA_STREAM, attachment);
        start(activity, intent);
    }

    /**
     * Opens the app's page in the store app, or on the store's website when no store app is
     * installed.
     */
    public static void openAppStore(Activity activity, String packageName) {
        LogUtils.LOGD(logTag, "--- openAppStore() ---");
        if (!start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            start(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shows the address in a maps app.
     */
    public static void openDirection(Activity activity, String address) {
        LogUtils.LOGD(logTag, "--- openDirection() ---");
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }
}
