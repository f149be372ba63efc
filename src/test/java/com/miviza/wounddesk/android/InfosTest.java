/*
 * Drives the info screen's list the way a user would: each row is tapped and the intent it asks
 * the system for is checked, and the feedback dialog is filled in and sent to the stub server,
 * whose stored record is read back. Setup registers the Wi-Fi feature, logs in and starts the
 * screen before every test, and the helpers below rely on the list it keeps. One test checks the
 * form's refusals and the no-network case, and one builds a ListItem on its own.
 */
package com.miviza.wounddesk.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviza.wounddesk.android.ui.InfosActivity;
import com.miviza.wounddesk.android.views.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfosTest extends ListScreenTestBase {

    /**
     * The screen's list from openInfos; tap() scrolls it and clicks its rows.
     */
    private ListView list;

    @Before
    public void openInfos() throws Exception {
        // a device lists its features; Robolectric's package manager has none until given one
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = PackageManager.FEATURE_WIFI;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(wifi);
        registerAndLogin();
        list = start(InfosActivity.class).findViewById(R.id.lv);
    }

    /**
     * Taps the first row containing rowText and returns the intent it led to, which is taken off
     * Robolectric's queue, so each call sees only its own tap.
     */
    private Intent tapped(String rowText) {
        tap(list, rowText);
        return started();
    }

    /**
     * The feedback form opens as an alert dialog, and the latest one shown is taken to be it.
     */
    private AlertDialog openFeedback() {
        tap(list, "Send us your feedback");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills and submits the feedback form; kind is the id of a radio button to click, or 0 to keep
     * the current choice, as the second send in the validation test does.
     */
    private static void send(AlertDialog dialog, int kind, String comment, String email) {
        if (kind != 0) dialog.findViewById(kind).performClick();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        // The positive button submits, and idle() afterwards lets what the click posted run before
        // the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void rowsStartTheirIntentsAndFeedbackReachesTheServer() throws Exception {
        // The address row opens a map query: the part after the scheme carries the 0,0 position
        // and the address as its query.
        assertEquals("0,0?q=Example Company, Sample Street 1, 12345 Sample City",
                tapped("Sample Street 1").getData().getSchemeSpecificPart());
        Intent mail = tapped("info@example.com");
        assertEquals(asList("info@example.com"), asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("http://www.example.com", tapped("www.example.com").getDataString());
        assertEquals("https://mobile.twitter.com/examplelab", tapped("Twitter").getDataString());
        assertEquals("https://mobile.facebook.com/examplelab", tapped("Facebook").getDataString());
        Intent share = tapped("Recommend the app");
        assertEquals("Wound documentation app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Recommending the app sets a subject but addresses no one, unlike the mail row.
        assertNull(share.getStringArrayExtra(Intent.EXTRA_EMAIL));

        AlertDialog dialog = openFeedback();
        // The e-mail field starts filled with the logged-in user's address.
        assertEquals("a.keller@lakeside-clinic.example", text(dialog.findViewById(R.id.et_email)));
        // The comment is padded with spaces, and the record below shows it trimmed; the typed
        // e-mail replaces the prefilled one.
        send(dialog, R.id.rb_idea, "  Please add a dark mode.  ", "anna@home.example");
        // The test waits until the server holds exactly one record before reading it.
        waitFor("feedback", () -> server.getFeedback().size() == 1);
        JsonObject sent = server.getFeedback().get(0);
        assertEquals("idea", sent.get("kind").getAsString());
        assertEquals("Please add a dark mode.", sent.get("message").getAsString());
        assertEquals("anna@home.example", sent.get("email").getAsString());
        assertEquals("201", sent.get("userId").getAsString());
        // Setup adds the Wi-Fi feature to the device, and the record reports wifi as true.
        assertEquals("true", sent.get("wifi").getAsString());
        waitFor("thanks", () -> ShadowToast.showedToast("Thank you for your feedback."));
    }

    @Test
    public void feedbackNeedsACommentAValidMailAndANetwork() throws Exception {
        AlertDialog dialog = openFeedback();
        // A two-letter comment is refused with the empty-comment error, and the dialog stays open
        // so the user can correct it.
        send(dialog, R.id.rb_bug, "ok", "");
        assertEquals("Please enter a comment.", ((EditText) dialog.findViewById(R.id.et_comment)).getError());
        assertTrue(dialog.isShowing());
        // Kind 0 keeps the bug choice from before; the comment now passes, and an address with
        // nothing after the at sign is refused.
        send(dialog, 0, "Crashes on start", "anna@");
        assertEquals("Please enter a valid e-mail address.", ((EditText) dialog.findViewById(R.id.et_email)).getError());
        assertTrue(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the row shows a message dialog instead of the form.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(list, "Send us your feedback");
        assertEquals("No network connection. Please connect to the internet and try again.",
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg)));
    }

    @Test
    public void aListItemShowsTheLabelAndColoursSetOnIt() {
        // Built directly with the list's context and no adapter; the setters apply to the label
        // text view and to the line view's background.
        ListItem item = new ListItem(list.getContext());
        item.setLabelText("Imprint");
        item.setLabelColor(Color.RED);
        item.setLineColor(Color.GREEN);
        TextView label = item.findViewById(R.id.list_text);
        assertEquals("Imprint", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) item.findViewById(R.id.line).getBackground()).getColor());
    }
}
