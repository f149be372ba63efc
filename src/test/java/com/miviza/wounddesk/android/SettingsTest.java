/*
 * Exercises the settings list after a full register and login. Rows are tapped by their text
 * through ListScreenTestBase's helpers, and the dialogs they open are answered. The tests cover
 * the language choice across a recreation and a device configuration change, the support ticket
 * sent to the StubServer, the analytics and crash-report switches, and cache clearing and app
 * reset. After each test the default Locale is set back to US, so a language set by one test
 * doesn't carry into the next.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.SettingsActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

public class SettingsTest extends ListScreenTestBase {

    private ActivityController<SettingsActivity> settings;
    private ListView list;

    @Before
    public void openSettings() throws Exception {
        registerAndLogin();
        // The controller is kept rather than the activity: after a language change, settings.get()
        // returns the recreated screen.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        list = settings.get().findViewById(R.id.lv);
    }

    @After
    public void backToEnglish() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Idles the main looper first, so a dialog posted by the last tap is already showing when the
     * newest AlertDialog is taken.
     */
    private static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click, so the button's handler and whatever it posts have run before the
     * caller checks.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void pickedLanguageRecreatesTheScreenInIt() {
        tap(list, "Language | English");
        // In the language dialog, item 0 leads to German: once confirmed, the stored locale is
        // "de" and both strings and row labels come out in German.
        shadowOf(dialog()).clickOnItem(0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        SettingsActivity after = settings.get();
        assertEquals("de", PrefUtils.getLocale(after));
        assertTrue(after.getString(R.string.register_agree).startsWith("Mit der Registrierung"));
        assertTrue(rows(after.findViewById(R.id.lv)).contains("Sprache | Deutsch"));

        // a rotation hands the app the device's configuration; the chosen language stays
        App app = (App) RuntimeEnvironment.getApplication();
        // A copy of the current configuration with English as its locale mimics what the system
        // sends on rotation; once resources are updated and App is notified, strings must still be
        // German.
        Configuration device = new Configuration(app.getResources().getConfiguration());
        device.locale = Locale.ENGLISH;
        app.getResources().updateConfiguration(device, app.getResources().getDisplayMetrics());
        app.onConfigurationChanged(device);
        assertTrue(app.getString(R.string.register_agree).startsWith("Mit der Registrierung"));
    }

    @Test
    public void supportTicketReachesTheServerOnlyWithAMessage() throws Exception {
        tap(list, "Contact support");
        AlertDialog dialog = dialog();
        EditText message = dialog.findViewById(R.id.msg);
        // A two-letter message is refused: the dialog stays open, the field shows an error and
        // nothing is sent.
        message.setText("ok");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a comment.", message.getError());

        message.setText("The camera screen stays black.");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The ticket travels on OkHttp's threads, so waitFor polls for it; it carries the message,
        // user ID 201 and the current access token, and a toast thanks the user afterwards.
        waitFor("support ticket", () -> server.getSupport().size() == 1);
        JsonObject ticket = server.getSupport().get(0);
        assertEquals("The camera screen stays black.", ticket.get("message").getAsString());
        assertEquals("201", ticket.get("userId").getAsString());
        assertEquals(App.auth.getAccessToken(), ticket.get("accessToken").getAsString());
        waitFor("thanks", () -> ShadowToast.showedToast("Your request was sent."));
    }

    @Test
    public void analyticsAndCrashReportTogglesAreStoredAndFollowed() {
        // Each tap on a switch row flips it: the first tap turns usage statistics off and must
        // also set Google Analytics' app-wide opt-out, and the second tap turns both back.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        tap(list, "Usage statistics");
        assertFalse(PrefUtils.isAnalyticsEnabled(settings.get()));
        assertTrue(analytics.getAppOptOut());
        tap(list, "Usage statistics");
        assertTrue(PrefUtils.isAnalyticsEnabled(settings.get()));
        assertFalse(analytics.getAppOptOut());

        tap(list, "Crash reports");
        assertFalse(PrefUtils.isBugTrackerEnabled(settings.get()));
        // The log is cleared so that only this probe counts: with crash reports off, a
        // CrashManager message logs nothing under the Crashlytics tag, and once they are back on
        // the probe is the first entry.
        ShadowLog.clear();
        CrashManager.getInstance().sendMessage("probe");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        tap(list, "Crash reports");
        assertTrue(PrefUtils.isBugTrackerEnabled(settings.get()));
        CrashManager.getInstance().sendMessage("probe");
        assertEquals("probe", ShadowLog.getLogsForTag("Crashlytics").get(0).msg);
    }

    @Test
    public void clearCacheEmptiesItAndResetForgetsTheDevice() throws Exception {
        // A file under the cache directory's picasso folder plays the part of cached images; the
        // mkdirs and createNewFile check makes sure it exists before the clear.
        File cached = new File(settings.get().getCacheDir(), "picasso/tile.bin");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        tap(list, "Clear cache");
        assertFalse(cached.exists());
        assertTrue(ShadowToast.showedToast("The cache was cleared."));

        assertTrue(AuthManager.existRegisterSettings());
        // Reset asks for confirmation. After the positive button, the registration settings are
        // gone, the first-time flag is set again and the user is logged out. The settings screen
        // then finishes and asks for the dashboard.
        tap(list, "Reset app");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(AuthManager.existRegisterSettings());
        assertTrue(PrefUtils.getFirstTime(settings.get()));
        assertFalse(PrefUtils.isLoggedin(settings.get()));
        assertTrue(settings.get().isFinishing());
        assertEquals(DashboardActivity.class.getName(), started().getComponent().getClassName());
    }
}
