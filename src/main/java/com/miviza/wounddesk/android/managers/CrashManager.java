/*
 * Exposes Crashlytics crash reporting and Answers event logging through one instance, created by
 * initialize() and fetched with getInstance(). Reporting stays off until enable(true), which
 * starts Fabric with the Context kept by initialize(). While reporting is off, every send and log
 * method does nothing, so calls made early or in builds that never enable it are silently dropped.
 */
package com.miviza.wounddesk.android.managers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.miviza.wounddesk.android.utils.LogUtils;

import io.fabric.sdk.android.Fabric;

/**
 * This is a wrapper class that represents the main point of accessing all crash analytics.
 */
public class CrashManager {

    private static final String logTag = LogUtils.makeLogTag(CrashManager.class);

    private static CrashManager instance;
    private static Context context;
    /**
     * This starts false, so nothing reaches Crashlytics or Answers until enable(true) is called.
     */
    private static boolean enabled;


    public static void initialize(final Context context) {
        LogUtils.LOGD(logTag, "--- initialize() ---");
        // A second call throws instead of replacing the instance, so initialize() must be called
        // exactly once.
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new CrashManager(context);
        // This is stored after the constructor runs, since the constructor ignores its argument.
        // enable() reads this field when it starts Fabric.
        CrashManager.context = context;
    }



    /**
     * Returns the singleton instance of the CrashManager object
     * @return CrashManager object
     */
    public static CrashManager getInstance() {
        LogUtils.LOGD(logTag, "--- getInstance() ---");
        // getInstance never creates the instance itself. Callers such as AuthManager's error
        // handlers therefore throw IllegalStateException if initialize() has not run.
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }



    private CrashManager(final Context context) {
        LogUtils.LOGD(logTag, "--- CrashManager() ---");
    }



    /**
     * Enable tracking.
     *
     * @param enabled boolean
     */
    public void enable(boolean enabled) {
        // enable(false) only stops forwarding from this class; a Fabric instance already started
        // stays set up.
        CrashManager.enabled = enabled;
        // Fabric.with runs on every enable(true) call, not just the first.
        if (enabled) Fabric.with(context, new Crashlytics());
    }



    /**
     * Send a message.
     */
    public void sendMessage(String message) {
        if (enabled) Crashlytics.getInstance().core.log(message);
    }

    public void sendIntValue(String key, int value) {
        // This and the other value and user setters below attach data to later Crashlytics crash
        // reports.
        if (enabled) Crashlytics.getInstance().core.setInt(key, value);
    }

    public void sendStringValue(String key, String value) {
        if (enabled) Crashlytics.getInstance().core.setString(key, value);
    }

    public void sendBooleanValue(String key, boolean value) {
        if (enabled) Crashlytics.getInstance().core.setBool(key, value);
    }

    public void sendDoubleValue(String key, Double value) {
        if (enabled) Crashlytics.getInstance().core.setDouble(key, value);
    }

    public void sendUserID(String userID) {
        if (enabled) Crashlytics.getInstance().core.setUserIdentifier(userID);
    }

    public void sendUsername(String username) {
        if (enabled) Crashlytics.getInstance().core.setUserName(username);
    }

    public void sendUsermail(String usermail) {
        if (enabled) Crashlytics.getInstance().core.setUserEmail(usermail);
    }

    /**
     * Send a Exception
    */
    public void sendException(Throwable exception) {
        // The exception is recorded as a non-fatal report, and the app keeps running.
        if (enabled) Crashlytics.logException(exception);
    }




    /**
     * Log an answer view
     */
    public void logView(String itemName, String contentType, String contentId) {
        // This and the following Answers methods build one event from their arguments and log it
        // only while reporting is enabled.
        if (enabled) Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(itemName)
                .putContentType(contentType)
                .putContentId(contentId));
    }

    /**
     * Log an answer share
     */
    public void logShare(String method, String contentName, String contentType, String contentId) {
        if (enabled) Answers.getInstance().logShare(new ShareEvent()
                .putMethod(method)
                .putContentName(contentName)
                .putContentType(contentType)
                .putContentId(contentId));
    }

    /**
     * Log an answer sign up
     */
    public void logSignUp(String method, boolean success) {
        if (enabled) Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(method)
                .putSuccess(success));
    }

    /**
     * Log an answer sign in
     */
    public void logSignIn(String method, boolean success) {
        if (enabled) Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(method)
                .putSuccess(success));
    }

    /**
     * Log an answer event
     */
    public void logEvent(String eventName) {
        if (enabled) Answers.getInstance().logCustom(new CustomEvent(eventName));
    }



}
