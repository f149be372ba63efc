package com.miviza.wounddesk.android.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC without padding, as the server expects it: the key is the UTF-8 bytes of the given
 * key (16, 24 or 32 bytes), the IV the UTF-8 bytes of the given iv (16 bytes), and the text is
 * filled up with zero bytes to a multiple of 16 bytes before it is encrypted.
 */
public class MCrypt {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final String key;
    private final String iv;

    public MCrypt(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * Returns the cipher bytes of the zero-padded UTF-8 text.
     */
    public byte[] encrypt(String text) throws Exception {
        // NoPadding accepts only whole 16-byte blocks, hence the zero fill below.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] bytes = text.getBytes("UTF-8");
        // Rounds up to a multiple of 16: 20 bytes become 32, 16 stay 16, and empty text gives
        // empty output.
        int length = (bytes.length + 15) / 16 * 16;
        return cipher.doFinal(Arrays.copyOf(bytes, length));
    }

    /**
     * Lower-case hex of the bytes, two characters a byte.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) return null;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension: byte 0xff is -1, -1 >> 4 is -1, masked to 15, giving
            // "ff".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }
}
