/*
 * Checks the three ways a dashboard session ends or is refused: the idle timeout, the logout menu
 * item, and opening the dashboard without a login. assertEnded checks both sides of a logout. It
 * polls until the StubServer counts no sessions, then checks the logged-in flag in preferences,
 * that App.idleManager is cleared and that the dashboard is finishing.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class SessionTest extends ScreenTestBase {

    /** The session is over on the device and on the server. */
    private void assertEnded(DashboardActivity dashboard) throws InterruptedException {
        // The logout request completes on OkHttp's threads, so the server side is polled first and
        // the local state is checked only once it has settled.
        waitFor("the server's logout", () -> server.getSessionCount() == 0);
        assertFalse(PrefUtils.isLoggedin(dashboard));
        assertNull(App.idleManager);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void idleTimeoutLogsOutToLoginWithItsMessage() throws Exception {
        // Config.IDLE_TIMEOUT is a static shared by every test, so its value is saved here and put
        // back in finally even when an assertion fails.
        int timeout = Config.IDLE_TIMEOUT;
        Config.IDLE_TIMEOUT = -1; // the first check (after 5 s) finds the user idle
        try {
            DashboardActivity dashboard = registerAndLogin();
            assertNotNull(App.idleManager);
            // The idle manager, not the test, asks for LoginActivity; next() waits up to 15 s,
            // which covers the first check, and the intent carries LOGOUT "true".
            LoginActivity login = next(LoginActivity.class);
            assertEquals("true", login.getIntent().getStringExtra("LOGOUT"));
            assertEquals(str(R.string.msg_error_timeout), errorMessage());
            assertEnded(dashboard);
        } finally {
            Config.IDLE_TIMEOUT = timeout;
        }
    }

    @Test
    public void menuLogoutEndsTheSessionAndClosesTheApp() throws Exception {
        DashboardActivity dashboard = registerAndLogin();
        // RoboMenu lets the test build the dashboard's options menu and select the logout item
        // directly, without an action bar.
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
        assertEnded(dashboard);
        // After logout the dashboard is requested again with FLAG_ACTIVITY_CLEAR_TASK; creating it
        // from that intent makes it finish at once, and no further screen is requested.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(DashboardActivity.class, next).create().get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dashboardWithoutLoginSendsTheUserToLogin() throws Exception {
        // Only create() runs; with no one logged in, that already sends the user to login with
        // LOGOUT "true", finishes the dashboard and leaves no idle manager.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).create().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("LOGOUT"));
        assertTrue(dashboard.isFinishing());
        assertNull(App.idleManager);
    }
}
