/*
 * Checks the access token that App.auth builds by decrypting it independently. The cipher is AES
 * in CBC mode with no padding; the key is the registration key's UTF-8 bytes and the IV is the
 * secret's UTF-8 bytes, each 16 bytes for the values here. The token is the ciphertext in
 * lowercase hex, and the plaintext is the user token zero-padded up to a multiple of 16 bytes. If
 * the key, the secret or the user token is null, no token is produced.
 */
package com.miviza.wounddesk.android.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.vo.RegisterVO;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The access token: the user token encrypted with the registration key and secret. */
public class MCryptTest extends AppTest {

    private static final String KEY = "Lk7q2Wm9Xc4Rt8Zp";
    private static final String SECRET = "s3Ed9aK4fQ4qG6dI";

    private static byte[] decrypt(String hex) throws Exception {
        // Two hex digits make one byte; an odd-length string would lose its last digit.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // NoPadding keeps the zero padding in the output, which the assert compares byte for byte.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(SECRET.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static String token(String key, String secret, String userToken) {
        // The key, secret and user token all come from App's shared state, so each call overwrites
        // them before asking for the token.
        App.setRegisterVO(new RegisterVO("Lakeside Clinic", "7", "localhost", key, secret));
        App.getUserVO().setUserToken(userToken);
        return App.auth.getAccessToken();
    }

    @Test
    public void tokenDecryptsToTheZeroPaddedUserToken() throws Exception {
        // Six bytes fit one block. Exactly 16 bytes still give one block with no extra padding
        // block. The third token is 23 characters but 25 UTF-8 bytes, because two of its
        // characters take two bytes each, so it needs two blocks.
        String[] users = {"u-4711", "0123456789abcdef", "M\u00fcller-F\u00e4hre-0123456789"};
        for (String user : users) {
            String token = token(KEY, SECRET, user);
            byte[] plain = user.getBytes(StandardCharsets.UTF_8);
            // Block count is rounded up: 6 gives 1, 16 gives 1, 25 gives 2; each block is 32 hex
            // digits.
            int blocks = (plain.length + 15) / 16;
            assertTrue(token, token.matches("[0-9a-f]{" + blocks * 32 + "}"));
            assertArrayEquals(user, Arrays.copyOf(plain, blocks * 16), decrypt(token));
        }
    }

    @Test
    public void noTokenWhenAPartIsMissing() {
        assertNull(token(null, SECRET, "u-4711"));
        assertNull(token(KEY, null, "u-4711"));
        assertNull(token(KEY, SECRET, null));
    }
}
