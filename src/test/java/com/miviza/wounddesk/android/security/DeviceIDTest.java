/*
 * Checks that DeviceID returns a 32-digit lowercase hex id that survives a simulated restart
 * because it is stored in the device_id file. It also checks that the registration file written by
 * AuthManager opens only while that id is unchanged. A restart is simulated by clearing DeviceID's
 * static id field through reflection, so the next getID must read the file or create a new one.
 */
package com.miviza.wounddesk.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.vo.RegisterVO;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

/** The installation id: stable across calls and starts, and the key of the registration file. */
public class DeviceIDTest extends AppTest {

    /** What a new process sees: no id in memory, only the files dir. */
    private static void newProcess() throws Exception {
        Field id = DeviceID.class.getDeclaredField("id");
        id.setAccessible(true);
        // The field is static, so the instance argument is null; setting it to null drops the
        // cached id.
        id.set(null, null);
    }

    @Test
    public void sameIdAcrossCallsAndStarts() throws Exception {
        Context ctx = App.getContext();
        newProcess();
        String id = DeviceID.getID(ctx);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceID.getID(ctx));
        newProcess();
        // The cache was cleared, so a matching id shows it was read back from storage.
        assertEquals(id, DeviceID.getID(ctx));
    }

    @Test
    public void registrationFileOpensOnlyWithTheIdItWasWrittenWith() throws Exception {
        Context ctx = App.getContext();
        newProcess();
        App.setRegisterVO(new RegisterVO("Lakeside Clinic", "reg-17", "localhost", "Lk7q2Wm9Xc4Rt8Zp", "s3Cr7tQ9vX2mB5nW"));
        AuthManager.setRegisterSettings(false);
        String id = DeviceID.getID(ctx);
        newProcess();
        // After the simulated restart the registration still opens, because the id comes from the
        // unchanged device_id file.
        assertEquals("reg-17", AuthManager.getRegisterSettings().registerID);

        // Without device_id a new id is created, and the registration file written under the old
        // id no longer reads; getRegisterSettings gives null.
        assertTrue(new File(ctx.getFilesDir(), "device_id").delete());
        newProcess();
        assertNotEquals(id, DeviceID.getID(ctx));
        assertNull(AuthManager.getRegisterSettings());
    }
}
