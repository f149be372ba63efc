/*
 * Stand-in for the Crashlytics crash reporting kit: keys, user data, messages and exceptions are
 * accepted and written to the log instead of being sent to a service.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static Crashlytics instance;

    public final Core core = new Core();

    public Crashlytics() {
        instance = this;
    }

    /** The kit last created (normally the one given to Fabric.with), made on first use if none. */
    public static Crashlytics getInstance() {
        if (instance == null) new Crashlytics();
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception, keys " + getInstance().core.keys, throwable);
    }

    /** Holds the custom keys and user data that go with a report. */
    public static class Core {
        private final Map<String, Object> keys = new LinkedHashMap<String, Object>();

        public void log(String message) {
            Log.d(TAG, message);
        }

        public void setInt(String key, int value) {
            set(key, value);
        }

        public void setString(String key, String value) {
            set(key, value);
        }

        public void setBool(String key, boolean value) {
            set(key, value);
        }

        public void setDouble(String key, double value) {
            set(key, value);
        }

        public void setUserIdentifier(String identifier) {
            set("userIdentifier", identifier);
        }

        public void setUserName(String name) {
            set("userName", name);
        }

        public void setUserEmail(String email) {
            set("userEmail", email);
        }

        private void set(String key, Object value) {
            // Keys are kept without limit here; Crashlytics itself keeps at most 64 and does not
            // save later ones.
            keys.put(key, value);
            Log.d(TAG, "key " + key + " = " + value);
        }
    }
}
