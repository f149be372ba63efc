/*
 * Round-trips the registration through AuthManager. It writes the RegisterVO held in App to
 * device_reg.dat, scans the raw bytes for the name, key and secret, and reads the file back into a
 * blank App object. It then checks that clearing removes the file and ends the login. The second
 * case writes the legacy file as two serialized objects and checks that the existence check moves
 * it to the new file.
 */
package com.miviza.wounddesk.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.vo.RegisterVO;

import org.junit.Test;

import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The registration file: written sealed, read back, moved from the old plain file, cleared. */
public class RegisterSettingsTest extends AppTest {

    /**
     * The registration used by both cases; its toString value is what a read-back must match.
     */
    private static final RegisterVO REG = new RegisterVO("Lakeside Clinic", "reg-17", "localhost:8443",
            "Lk7q2Wm9Xc4Rt8Zp", "s3Cr7tQ9vX2mB5nW");

    /**
     * App's registration is replaced with an empty one first, so the compared values can only have
     * come from the file.
     */
    private static void assertRead() {
        App.setRegisterVO(new RegisterVO());
        RegisterVO read = AuthManager.getRegisterSettings();
        assertEquals(REG.toString(), read.toString());
    }

    @Test
    public void writtenSealedReadsBackAndClearedIsGone() throws Exception {
        Context ctx = App.getContext();
        assertFalse(AuthManager.existRegisterSettings());
        assertNull(AuthManager.getRegisterSettings());

        App.setRegisterVO(REG);
        AuthManager.setRegisterSettings(false);
        assertTrue(AuthManager.existRegisterSettings());
        // ISO-8859-1 maps each byte to exactly one character, so contains searches the raw bytes
        // without any decoding errors.
        String file = new String(Files.readAllBytes(ctx.getFileStreamPath("device_reg.dat").toPath()),
                StandardCharsets.ISO_8859_1);
        assertFalse(file, file.contains("Lakeside") || file.contains(REG.registerKey)
                || file.contains(REG.registerSecret));
        assertRead();

        // The user is logged in first so the assert after clearing shows that clearing also ends
        // the login.
        PrefUtils.setLoggedin(ctx, true);
        AuthManager.clearRegisterSettings();
        assertFalse(AuthManager.existRegisterSettings());
        assertNull(AuthManager.getRegisterSettings());
        assertFalse(PrefUtils.isLoggedin(ctx));
    }

    @Test
    public void oldPlainFileIsMovedToTheSealedOne() throws Exception {
        Context ctx = App.getContext();
        // The legacy layout is the string "settings" followed by the RegisterVO in one object
        // stream; mode 0 is MODE_PRIVATE.
        try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput("account_settings.txt", 0))) {
            out.writeObject("settings");
            out.writeObject(REG);
        }
        // existRegisterSettings itself moves the file, as the asserts on the two files that follow
        // show.
        assertTrue(AuthManager.existRegisterSettings());
        assertFalse(ctx.getFileStreamPath("account_settings.txt").exists());
        assertTrue(ctx.getFileStreamPath("device_reg.dat").exists());
        assertRead();
    }
}
