/*
 * Checks the dashboard after login: each of the six cards starts its own screen, and the banner
 * shows the notification the server sends with the login.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.miviza.wounddesk.android.notifications.NotificationWidget;
import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.GuidelinesActivity;
import com.miviza.wounddesk.android.ui.HelpActivity;
import com.miviza.wounddesk.android.ui.InfosActivity;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.PatientsActivity;
import com.miviza.wounddesk.android.ui.SettingsActivity;
import com.miviza.wounddesk.android.ui.TeamActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends ScreenTestBase {

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        DashboardActivity dashboard = registerAndLogin();
        int[] cards = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6};
        Class<?>[] screens = {PatientsActivity.class, TeamActivity.class, GuidelinesActivity.class,
                InfosActivity.class, HelpActivity.class, SettingsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            dashboard.findViewById(cards[i]).performClick();
            // getNextStartedActivity also removes the intent from the queue, so each card's click
            // is matched against only the screen it starts.
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bannerShowsTheServersNotification() throws Exception {
        // Both are cleared before logging in, so the banner can show only what this login brings.
        App.notificationManager = null;
        App.setNotificationVO(null);
        LoginActivity login = register();
        type(login, R.id.editTextUserID, USER);
        type(login, R.id.editTextPassword, PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // The login finishes in the background, so the test polls the logged-in flag, then sleeps
        // briefly so the result can be posted before idle runs it.
        waitFor("login", () -> PrefUtils.isLoggedin(login));
        Thread.sleep(300);
        idle(); // the login's result event, which comes before the dashboard on a device
        DashboardActivity dashboard = next(DashboardActivity.class);

        NotificationWidget banner = dashboard.findViewById(R.id.notificationWidget);
        // The banner becomes visible once its data arrives, so the test waits for that before
        // reading the title, body and link.
        waitFor("the banner", banner::isVisible);
        assertEquals("Wound care training", text(banner, R.id.notif_title));
        assertEquals("New course on compression therapy in May.", text(banner, R.id.notif_body));
        assertEquals("Register now", text(banner, R.id.notif_link));
    }

    /**
     * Reads a text view inside the banner, because the base helper of the same name takes an
     * Activity.
     */
    private static String text(NotificationWidget banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }
}
