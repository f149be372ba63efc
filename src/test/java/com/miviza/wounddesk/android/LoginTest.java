package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.Test;

public class LoginTest extends ScreenTestBase {

    @Test
    public void goodCredentialsOpenTheDashboardWithTheUsersData() throws Exception {
        DashboardActivity dashboard = registerAndLogin();
        assertTrue(PrefUtils.isLoggedin(dashboard));
        assertEquals("Keller", App.getUserVO().getUserData().getLastname());
        assertEquals(1, server.getSessionCount());
    }
}
