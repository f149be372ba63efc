/*
 * Checks login against the stub server: good credentials open the dashboard and start one session,
 * a short password is refused on the device before any request, and a wrong one shows the failure
 * dialog. An unreadable stored registration sends the user back to registration, and a server that
 * lost its data rejects the device. Each test except the first registers the device first and then
 * logs in through tryLogin.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.RegisterActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class LoginTest extends ScreenTestBase {

    @Test
    public void goodCredentialsOpenTheDashboardWithTheUsersData() throws Exception {
        DashboardActivity dashboard = registerAndLogin();
        assertTrue(PrefUtils.isLoggedin(dashboard));
        assertEquals("Keller", App.getUserVO().getUserData().getLastname());
        assertEquals(1, server.getSessionCount());
    }

    /**
     * Types the shared user id and the given password, then presses login.
     */
    private static void tryLogin(LoginActivity screen, String password) {
        type(screen, R.id.editTextUserID, USER);
        type(screen, R.id.editTextPassword, password);
        screen.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void passwordShorterThanFiveIsRefusedWithoutAsking() throws Exception {
        LoginActivity screen = register();
        // Kept to prove that no new dialog, such as a progress or failure one, appears after the
        // refusal.
        Dialog shown = ShadowDialog.getLatestDialog();
        tryLogin(screen, "Wd-2");
        assertEquals(str(R.string.validator_password),
                ((EditText) screen.findViewById(R.id.editTextPassword)).getError().toString());
        assertNull(((EditText) screen.findViewById(R.id.editTextUserID)).getError());
        // Gives any background request time to finish and its result time to post before the
        // checks below.
        Thread.sleep(300);
        idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheLoginFailedDialog() throws Exception {
        LoginActivity screen = register();
        tryLogin(screen, "Wound-2025");
        assertEquals(str(R.string.msg_error_failed_login), errorMessage());
        assertFalse(PrefUtils.isLoggedin(screen));
        // The server counted no session, so a wrong password never logs in.
        assertEquals(0, server.getSessionCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreadableRegistrationLeadsToRegisterAgain() throws Exception {
        register();
        File settings = RuntimeEnvironment.getApplication().getFileStreamPath("device_reg.dat");
        // Overwrites the stored registration file with bytes the app cannot read as a
        // registration.
        Files.write(settings.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        tryLogin(start(LoginActivity.class), PASSWORD);
        asksFor(RegisterActivity.class);
        // Registering again makes login work with the same credentials.
        assertTrue(PrefUtils.isLoggedin(login(register(), USER, PASSWORD)));
    }

    @Test
    public void deviceTheServerNoLongerKnowsIsToldSo() throws Exception {
        LoginActivity screen = register();
        int port = server.getPort();
        // A new server on the same port with a fresh data folder is still reachable at the app's
        // address, but it holds no record of the registered device.
        server.stop();
        server = new StubServer();
        server.start(new File("stubs/server-data.json"), temp.newFolder("fresh"), port);
        tryLogin(screen, PASSWORD);
        assertEquals(str(R.string.msg_error_failed_oid), errorMessage());
        assertEquals(0, server.getSessionCount());
    }
}
