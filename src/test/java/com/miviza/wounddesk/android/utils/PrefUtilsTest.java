/*
 * Checks that values written through PrefUtils are read back as plain values through
 * App.getPreferences, while the raw WD-Prefs file holds no readable values. It also checks that
 * the analytics opt-out follows the analytics setting. Listeners registered on App's store receive
 * that same store and one call per real change.
 */
package com.miviza.wounddesk.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Settings written through PrefUtils, kept obscured, seen by App, analytics and listeners. */
public class PrefUtilsTest extends AppTest {

    private final Context ctx = App.getContext();

    /**
     * Preference keys are string resources, so the same key names are used to read the raw file.
     */
    private String key(int id) {
        return ctx.getString(id);
    }

    @Test
    public void appReadsWhatPrefUtilsWroteAndNothingIsStoredPlain() {
        // Before anything is written, the ToS, analytics and first-time flags all read true.
        assertTrue(PrefUtils.isTosAccepted(ctx));
        assertTrue(PrefUtils.isAnalyticsEnabled(ctx));
        assertTrue(PrefUtils.getFirstTime(ctx));
        PrefUtils.setEmail(ctx, "nurse@lakeside.example");
        PrefUtils.setLocale(ctx, "fr");
        PrefUtils.setLoggedin(ctx, true);
        PrefUtils.setBugTrackerEnabled(ctx, false);
        // setFirstTime takes no argument and turns the flag off, as the assert further down shows.
        PrefUtils.setFirstTime(ctx);

        SharedPreferences prefs = App.getPreferences();
        assertEquals("nurse@lakeside.example", prefs.getString(key(R.string.pref_email), null));
        assertEquals("fr", App.getLocale());
        assertTrue(prefs.getBoolean(key(R.string.pref_logged_in), false));
        // Each default passed is the opposite of the expected value, so a key that was never
        // written fails the assert.
        assertFalse(prefs.getBoolean(key(R.string.pref_use_logs), true));
        assertFalse(prefs.getBoolean(key(R.string.pref_first_time), true));

        // Reads the underlying file directly, bypassing App's wrapper. Key names are stored as
        // they are, but no value may contain the email text, the locale or a plain boolean.
        Map<String, ?> raw = ctx.getSharedPreferences("WD-Prefs", Context.MODE_PRIVATE).getAll();
        assertTrue(raw.containsKey(key(R.string.pref_email)));
        for (Map.Entry<String, ?> e : raw.entrySet()) {
            String v = String.valueOf(e.getValue());
            assertFalse(e.getKey() + "=" + v, v.contains("nurse") || v.equals("fr")
                    || v.equals("true") || v.equals("false"));
        }
    }

    @Test
    public void analyticsOptOutFollowsTheSetting() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        PrefUtils.setAnalyticsEnabled(ctx, false);
        assertTrue(analytics.getAppOptOut());
        PrefUtils.setAnalyticsEnabled(ctx, true);
        assertFalse(analytics.getAppOptOut());
    }

    @Test
    public void listenersGetTheObscuredStoreOncePerChange() {
        final List<String> keys = new ArrayList<>();
        final SharedPreferences prefs = App.getPreferences();
        // Checks that the callback receives the wrapper, not the raw file, and records each change
        // as key=value.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (store, key) -> {
            assertSame(prefs, store);
            keys.add(key + "=" + store.getBoolean(key, false));
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        PrefUtils.setMarkerHintShowed(ctx);
        // Writing the same value again does not trigger a second callback.
        PrefUtils.setMarkerHintShowed(ctx);
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        // This change happens after unregistering, so it must not appear in the list.
        PrefUtils.setLoggedin(ctx, true);
        assertEquals("[" + key(R.string.pref_marker_hint) + "=true]", keys.toString());
    }
}
