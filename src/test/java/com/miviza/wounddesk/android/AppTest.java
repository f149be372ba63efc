package com.miviza.wounddesk.android;

import com.miviza.wounddesk.android.managers.CrashManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Robolectric with a new App per test: App.onCreate sets up the CrashManager once, as for a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void forgetCrashManager() throws Exception {
        Field instance = CrashManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void forgetCrashManagerAfter() throws Exception {
        forgetCrashManager();
    }
}
