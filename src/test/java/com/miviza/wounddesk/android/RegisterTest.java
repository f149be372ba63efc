/*
 * Drives the register screen under Robolectric against the StubServer that ScreenTestBase starts,
 * and checks what a registration leaves on the server and in the app. One test follows the full
 * register() path to the login screen. The other two stay on RegisterActivity. They check the
 * field errors for blank input and the error dialog for a rejected key, and that afterwards the
 * server has recorded no registration and no next screen was requested.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends ScreenTestBase {

    @Test
    public void goodInputLeadsToLoginAndTheServerKnowsTheDevice() throws Exception {
        // register() fills name, key and the server's domain, clicks, and waits up to 15 s for
        // LoginActivity to be requested, so by here the server's reply has been handled.
        LoginActivity login = register();
        // Exactly one recorded registration means the click sent a single request; its JSON must
        // carry this device's ID and the domain that was typed.
        assertEquals(1, server.getRegistrations().size());
        JsonObject reg = server.getRegistrations().get(0);
        assertEquals(DeviceID.getID(login), reg.get("device_id").getAsString());
        assertEquals(server.getDomain(), reg.get("domain").getAsString());
        assertTrue(App.auth.existRegisterSettings());
        // The greeting is built as login_hello, a space, the organisation name and a full stop.
        assertEquals(str(R.string.login_hello) + " " + ORGANISATION + ".",
                ((TextView) login.findViewById(R.id.loginHello)).getText().toString());
    }

    /**
     * Reads the inline error set on an EditText through setError; null means the field passed
     * validation.
     */
    private static String error(RegisterActivity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void emptyFieldsShowTheirMessagesAndNothingIsSent() throws Exception {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.editTextClientKey, ORGANISATION_KEY);
        // Only the key is filled: the name is never typed and the domain is cleared, so the click
        // marks name and domain with their validator messages and leaves the key field without an
        // error.
        type(screen, R.id.editTextClientDomain, "");
        screen.findViewById(R.id.registerButton).performClick();
        assertEquals(str(R.string.validator_org), error(screen, R.id.editTextClientName));
        assertNull(error(screen, R.id.editTextClientKey));
        assertEquals(str(R.string.validator_domain), error(screen, R.id.editTextClientDomain));

        // With the key also cleared, the next click adds validator_key to the key field.
        type(screen, R.id.editTextClientKey, "");
        screen.findViewById(R.id.registerButton).performClick();
        assertEquals(str(R.string.validator_key), error(screen, R.id.editTextClientKey));
        // The sleep and idle give any background reply time to reach the main looper, so the
        // checks below don't pass just because nothing had run yet.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.getRegistrations().isEmpty());
    }

    @Test
    public void wrongKeyShowsTheFailedRegistrationDialog() throws Exception {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.editTextClientName, ORGANISATION);
        // This key differs from ORGANISATION_KEY, so registration fails; errorMessage() waits for
        // the error dialog and returns its text, and that dialog's title must be
        // msg_error_general.
        type(screen, R.id.editTextClientKey, "Lk7q2Wm9Xc4Rt8Zq");
        type(screen, R.id.editTextClientDomain, server.getDomain());
        screen.findViewById(R.id.registerButton).performClick();
        assertEquals(str(R.string.msg_error_failed_register), errorMessage());
        assertEquals(str(R.string.msg_error_general),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A rejected key must leave no recorded registration, no stored settings and no request
        // for another screen.
        assertTrue(server.getRegistrations().isEmpty());
        assertFalse(App.auth.existRegisterSettings());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
