package com.miviza.wounddesk.android;

import com.miviza.wounddesk.android.camera.CameraHolder;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.managers.CrashManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric with a new App per test. Statics outlive the test's App: App.onCreate sets up the
 * CrashManager once, as in a new process; DialogManager would dismiss a dialog of a gone window;
 * the camera stays open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Also before the first test, since an earlier test class may have left an instance.
     */
    @BeforeClass
    public static void forgetCrashManager() throws Exception {
        // Reflection, as the field is private; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        Field instance = CrashManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void forgetStatics() throws Exception {
        forgetCrashManager();
        // Both names must match DialogManager's static fields.
        for (String name : new String[] {"alertDialog", "progressDialog"}) {
            Field field = DialogManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Releasing lets the next test open the camera again.
        CameraHolder.instance().release();
    }
}
