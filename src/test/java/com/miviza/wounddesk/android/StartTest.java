/*
 * Tests the splash screen, started from the package's launcher intent. Its 6 s timer opens
 * register or login depending on whether the device is registered. The tests also check how
 * pausing, backing out and a missing network affect whether a screen opens at all. splashOpens
 * waits through next() for the expected screen, then checks that at least 6 s passed since the
 * given start time and that the splash is finishing.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.RegisterActivity;
import com.miviza.wounddesk.android.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ScreenTestBase {

    private static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checking the launcher component confirms that SplashActivity is the entry point, so the
        // tests start it the way the system would.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    /** The splash screen's timer runs 6 s, then it opens the given screen and closes. */
    private static void splashOpens(Class<? extends Activity> type, Activity splash, long since)
            throws InterruptedException {
        next(type);
        // since is taken before the splash starts, so a screen opened in under 6 s fails here;
        // next() itself waits up to 15 s.
        assertTrue(System.currentTimeMillis() - since >= 6000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherOpensRegisterOnFirstStartThenLoginOnceRegistered() throws Exception {
        long t = System.currentTimeMillis();
        splashOpens(RegisterActivity.class, start(SplashActivity.class, launcherIntent()), t);
        // Once register() has stored the settings, a second splash from the launcher leads to
        // login instead of register.
        register();
        t = System.currentTimeMillis();
        splashOpens(LoginActivity.class, start(SplashActivity.class, launcherIntent()), t);
    }

    @Test
    public void splashLeftAndResumedOpensOneScreenAndBackOpensNone() throws Exception {
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        long t = System.currentTimeMillis();
        // Leaving and resuming the splash before its timer ends must still open exactly one
        // register screen; the 500 ms wait below then checks that no further screen is requested.
        splash.pause().stop().restart().resume();
        splashOpens(RegisterActivity.class, splash.get(), t);
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // After back and destroy, nothing may be started even once the wait exceeds the 6 s timer,
        // so the timer must not outlive the screen.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Thread.sleep(6500);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineSplashSaysSoAndGoesOnWhenBackOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so it can be restored; with none active, the splash
        // shows msg_error_no_network and opens nothing even after 6.5 s.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        assertEquals(str(R.string.msg_error_no_network), errorMessage());
        Thread.sleep(6500);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        long t = System.currentTimeMillis();
        // With the network restored, cycling the splash through pause, stop, restart and resume
        // makes it go on, and the screen still opens no earlier than 6 s after t.
        splash.pause().stop().restart().resume();
        splashOpens(RegisterActivity.class, splash.get(), t);
    }
}
