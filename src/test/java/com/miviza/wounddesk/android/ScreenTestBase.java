package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.RegisterActivity;
import com.miviza.wounddesk.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The app under Robolectric against the server stand-in, with the steps every job starts from. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected static final String ORGANISATION = "Lakeside Clinic";
    protected static final String ORGANISATION_KEY = "Lk7q2Wm9Xc4Rt8Zp";
    protected static final String USER = "a.keller";
    protected static final String PASSWORD = "Wound-2024";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("stubs/server-data.json"), temp.newFolder("server"));
        Config.APP_DOMAIN = server.getAppDomain();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: replies come in on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app asked for, checked to be of the given type, and started. */
    protected static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /** Registers this device on the register screen; returns the login screen it leads to. */
    protected LoginActivity register() throws InterruptedException {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.editTextClientName, ORGANISATION);
        type(screen, R.id.editTextClientKey, ORGANISATION_KEY);
        type(screen, R.id.editTextClientDomain, server.getDomain());
        screen.findViewById(R.id.registerButton).performClick();
        return next(LoginActivity.class);
    }

    /** Logs the user in on the login screen; returns the dashboard it leads to. */
    protected DashboardActivity login(LoginActivity screen, String user, String password)
            throws InterruptedException {
        type(screen, R.id.editTextUserID, user);
        type(screen, R.id.editTextPassword, password);
        screen.findViewById(R.id.loginButton).performClick();
        return next(DashboardActivity.class);
    }

    protected DashboardActivity registerAndLogin() throws InterruptedException {
        return login(register(), USER, PASSWORD);
    }

    /** App.onCreate initialises the crash manager once a process; each test's App does it anew. */
    @After
    public void resetCrashManager() {
        ReflectionHelpers.setStaticField(CrashManager.class, "instance", null);
    }
}
