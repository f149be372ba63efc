/*
 * Sends usage events to the server's logging endpoint as JSON. initialize() must run once with a
 * Context before write() is called, since it stores the application context that both Log's
 * constructor and HTTPManager.sendMessage receive. write() builds a Log from the caller's page,
 * event, message and target, adds the company and ID from App.getUserVO() and the access token
 * from App.auth, serializes it with Gson and posts it to Config.APP_DOMAIN plus Config.LOGGING_URI
 * as a POST_LOGGING_DATA request.
 */
package com.miviza.wounddesk.android.managers;

import android.content.Context;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.IOException;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

public class LoggingManager {

    private static final String logTag = LogUtils.makeLogTag(LoggingManager.class);

    /**
     * Set once by initialize(); getInstance() throws until then.
     */
    private static LoggingManager instance;


    /**
     * Static so that the static write() and Log's constructor can reach it. It stays null until
     * initialize() runs, and write() does not go through getInstance(), so calling write() first
     * passes null to DeviceID.getID and HTTPManager.sendMessage.
     */
    private static Context appContext = null;

    public static final String TARGET_USER = "1";
    public static final String TARGET_ADMIN = "5";
    public static final String TARGET_OWNER = "9";

    public static final String EVENT_CLICK = "click";
    public static final String EVENT_RESEND = "resend";

    public static final String EVENT_VIEW = "view";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_ADDED = "added";
    public static final String EVENT_DELETED = "deleted";
    public static final String EVENT_CHANGED = "changed";

    public static final String EVENT_RESET = "reset";
    public static final String EVENT_SEND = "send";

    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_TIMEOUT = "timeout";
    public static final String EVENT_LOGOUT_AUTO = "logout-auto";
    public static final String EVENT_INITIALIZED = "initialized";


    /**
     * A second call throws IllegalStateException instead of replacing the instance, so appContext
     * keeps the first context it was given.
     */
    public static synchronized void initialize(Context context) {
        LOGD(logTag, "--- initialize() ---");
        if (instance != null) {
            throw new
                    IllegalStateException("Extra call to initialize analytics trackers");
        }
        instance = new LoggingManager(context);
    }

    public static synchronized LoggingManager getInstance() {
        LOGD(logTag, "--- getInstance() ---");
        if (instance == null) {
            throw new
                    IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the passed one, so holding it in a static field
     * does not keep an activity alive.
     */
    private LoggingManager(Context context) {
        LOGD(logTag, "--- LoggingManager() ---");
        appContext = context.getApplicationContext();
    }

    public static void write(String page, String event, String message, String target) {
        LOGD(logTag, "--- write() ---");
        // The Log constructor sets ip from the device ID and fixed device, os and browser values.
        // The lines below overwrite only the caller's fields and the user and token fields.
        Log log = new Log();
        log.event = event;
        log.message = message;
        log.page = page;
        log.target = target;

        log.oid = App.getUserVO().getUserData().getCompany();
        log.uid = App.getUserVO().getUserData().getID();

        log.accessToken = App.auth.getAccessToken();

        String json = serialize(log);

        try {
            if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException

            HTTPManager.sendMessage(appContext, HTTPManager.POST_LOGGING_DATA, Config.APP_DOMAIN + Config.LOGGING_URI, json, null, null, null, null, null, false);

        } catch (IOException e) {
            CrashManager.getInstance().sendException(e);
            LOGE(logTag, "!!! ERROR IOException: " + e.getMessage());
        }
    }


    private static String serialize(Log log) {
        // A default Gson serializes every field whether or not it carries @Expose, and it leaves
        // out fields that are null. A null message or target is therefore missing from the JSON
        // rather than sent as null.
        Gson gson = new Gson();
        return gson.toJson(log);
    }

    public static class Log {
        @Expose
        public String ip = null;
        @Expose
        public String oid = null;
        @Expose
        public String uid = null;
        @Expose
        public String message = null;
        @Expose
        public String device = null;
        @Expose
        public String page = null;
        @Expose
        public String event = null;
        @Expose
        public String target = null;
        @Expose
        public String os = null;
        @Expose
        public String browser = null;
        @Expose
        public String accessToken = null;

        public Log() {
            super();

            ip = DeviceID.getID(appContext);
            oid = null;
            uid = null;
            message = null;
            device = "mobile";
            page = null;
            event = null;
            target = null;
            os = "android";
            browser = "app";
            accessToken = null;
        }
    }
}
