package com.miviza.wounddesk.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This class provides methods for tracking app screens and events.
 * <p/>
 * The logging of these screens/events can be disabled with the Settings.
 * Nothing is tracked unless the user has accepted the TOS.
 */

public class AnalyticsManager {

    /**
     * Static helper around a single Google Analytics tracker. The tracker is only created once the
     * TOS has been accepted. Whether hits are actually sent is controlled separately by the
     * GoogleAnalytics app opt-out flag.
     */
    private static final String logTag = LogUtils.makeLogTag(AnalyticsManager.class);

    /**
     * Stays null until initTracker() succeeds. While it is null, every send call is silently
     * dropped.
     */
    private static Tracker tracker = null;
    private static Context appContext = null;

    /**
     * Sends a screen view of the supplied screen name to the Analytics server.
     * @param screenName a string representing the screen name
     */
    public static void sendScreenView(final String screenName) {
        // Only checks that a tracker exists. The user's analytics setting is enforced through the
        // opt-out flag, not here.
        if(isInitialized()) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            LogUtils.LOGD(logTag, "Screen View recorded: " + screenName);
        }
    }

    /**
     * Sends an event with the given parameters to the Analytics server.
     * @param category    String - contains the names of the activity
     * @param action      String - the activity itself
     * @param label       String - usually the object specified on by the action
     * @param value       long - any value the action might get performed with
     * @param eventBuilder EventBuilder - builds and sends an event given a builder
     */
    public static void sendEvent(final String category,
                                 final String action,
                                 final String label,
                                 final long value,
                                 final HitBuilders.EventBuilder eventBuilder) {
        if (isInitialized()) {
            // The builder passed in may already carry custom dimensions. Category, action, label
            // and value are set on top of it before build().
            tracker.send(eventBuilder.setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
            LogUtils.LOGD(logTag, "Event recorded: \n" + "\tCategory: " + category +
                    "\tAction: " + action + "\tLabel: " + label + "\tValue: " + value);
        }
    }

    /**
     * Sends an event with a value of 0 to Analytics.
     *
     * @param category String
     * @param action   String
     * @param label    String
     */
    public static void sendEvent(final String category, final String action, final String label) {
        sendEvent(category, action, label, 0, new HitBuilders.EventBuilder());
    }

    /**
     * Sends an event with a custom dimension to Analytics.
     *
     * @param category String
     * @param action   String
     * @param label    String
     * @param index    int - the custom dimension index
     * @param value    String - contains the value for the custom dimension
     */


    public static void sendEventWithCustomDimension(final String category,
                                                    final String action,
                                                    final String label,
                                                    final int index,
                                                    final String value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The dimension must be set before sendEvent() builds the hit, otherwise it would not be
        // included.
        eventBuilder.setCustomDimension(index, value);
        sendEvent(category, action, label, 0, eventBuilder);
        // This is logged whether or not the event was actually sent.
        LogUtils.LOGD(logTag, "Custom Dimension Attached:\n" + "\tindex: " + index + "\tvalue: " + value);
    }

    /**
     * This prepares the analytics tracking by registering a preference change listener
     * and by initializing the tracker if the user has accepted the TOS.
     *
     * @param _context Context used for preferences and the tracker
     */
    public static void prepareAnalytics(final Context _context) {
        // Stored before the listener is registered, because the listener reads appContext on every
        // preference change.
        appContext = _context;

        registerPreferenceListener();
        // Without accepted TOS no tracker is created here. The listener creates it later when the
        // TOS preference turns true.
        if(PrefUtils.isTosAccepted(appContext)) {
            initTracker(appContext);
        }
    }

    /**
     * Initializes the Google Analytics tracker.
     *
     * @param context Context
     */
    private static synchronized void initTracker(final Context context) {
        // Synchronized so concurrent callers cannot each create a tracker between the null check
        // and the assignment.
        appContext = context;

        if(tracker == null) {
            try {
                tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_release);
            } catch (Exception e) {
                // Creating the tracker failed, so keep analytics switched off instead of crashing
                setOptOut(false);
            }
        }
    }

    /**
     * Registers onSharedPreferenceChange Listener to listen for changes in the settings.
     * This is mostly used to listen to changes for
     * 1) tos config
     * 2) analytics config
     * 3) language changed
     * 4) bug tracker config changed
     */
    private static void registerPreferenceListener() {

        App.getPreferences().registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            /**
             * Listens for changes in settings and either initializes
             * analytics if it has not been initialized already or
             * enables/disables analytics
             * @param sharedPreferences SharedPreferences
             * @param key a string pointing to the a specific setting
             */
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                LogUtils.LOGD(logTag, "--- onSharedPreferenceChanged() ---");
                LogUtils.LOGD(logTag, "-" + "   Key: " + key);

                // A null key carries no setting name to match, so it is ignored.
                if (key == null)
                    return;
                if (key.equals(appContext.getString(R.string.pref_tos_accepted))
                        || key.equals(appContext.getString(R.string.pref_use_analytics))) {
                    LogUtils.LOGD(logTag, "-" + "   TOS or Analytics");
                    // The tracker is only created when the TOS key turns true. Revoking the TOS
                    // leaves the tracker in place, and the re-evaluation below opts the app out
                    // instead.
                    if (key.equals(appContext.getString(R.string.pref_tos_accepted))
                            && sharedPreferences.getBoolean(key, false) && tracker == null) {
                        initTracker(appContext);
                    }
                    // Runs for both keys, so a change to either the TOS or the analytics setting
                    // re-applies the opt-out flag.
                    enableOrDisableAnalyticsAsNecessary();
                } else if (key.equals(appContext.getString(R.string.pref_use_logs))) {
                    LogUtils.LOGD(logTag, "-" + "   Crashlytics");
                    final String activeState = PrefUtils.isBugTrackerEnabled(appContext) ? "active" : "inactive";
                    LogUtils.LOGD(logTag, "-" + "   active: " + activeState);
                    // Goes through sendEvent(), so this is dropped if no tracker exists yet.
                    sendEvent("Settings", activeState, "Crashlytics");

                } else if (key.equals(appContext.getString(R.string.pref_language))) {
                    LogUtils.LOGD(logTag, "-" + "   Languages");
                    sendEvent("Settings", PrefUtils.getLocale(appContext), "Language changed to");
                }
            }
        });
    }

    /**
     * Simple check if analytics is initialized.
     *
     * @return boolean
     */
    private static boolean isInitialized() {
        return (appContext != null && tracker != null);
    }

    /**
     * Checks if analytics is enabled.
     *
     * @return boolean
     */
    private static boolean shouldEnableAnalytics() {
        // All three conditions must hold. If any one is false, the app is opted out.
        return isInitialized()
                && PrefUtils.isTosAccepted(appContext)
                && PrefUtils.isAnalyticsEnabled(appContext);
    }

    /**
     * Enables or disables analytics based on the user's
     * TOS and analytics settings.
     */
    public static void enableOrDisableAnalyticsAsNecessary() {
        // If reading the preferences throws, analytics ends up switched off rather than left in
        // its previous state.
        try {
            setOptOut(shouldEnableAnalytics());
            LogUtils.LOGD(logTag,
                    "Analytics" + (isInitialized() ? "" : " not")
                            + " initialized, TOS" + (PrefUtils.isTosAccepted(appContext) ? "" : " not")
                            + " accepted, Setting is" + (PrefUtils.isAnalyticsEnabled(appContext) ? "" : " not")
                            + " checked");
        } catch (Exception e) {
            setOptOut(false);
        }
    }

    /**
     * Actual opt out/in or enable/disable switch for Google Analytics.
     *
     * @param enabled boolean - determine if analytics should be logging data or not
     */
    private static void setOptOut(final boolean enabled) {
        // The parameter means "enabled", so setOptOut(false) opts the app out and setOptOut(true)
        // opts it in.
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
        if (analytics != null) {
            analytics.setAppOptOut(!enabled);
            LogUtils.LOGD(logTag, "Analytics enabled: " + enabled);
        }
    }
}
