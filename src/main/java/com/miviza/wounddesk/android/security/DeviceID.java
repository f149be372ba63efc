package com.miviza.wounddesk.android.security;

import android.content.Context;
import android.os.Build;

import com.miviza.wounddesk.android.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Identifiers of this installation and of the device.
 */
public final class DeviceID {

    private static final String logTag = LogUtils.makeLogTag(DeviceID.class);

    private static final String ID_FILE = "device_id";

    private static String id;

    // Prevents the initialization of this utility class
    private DeviceID() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Returns the id of this installation: 32 random hex characters, made on the first call and
     * kept in a private file, so it stays the same across starts until the app data is removed.
     * The registration file is encrypted with it, see AuthManager.getKey().
     */
    public static synchronized String getID(Context context) {
        // A found id is kept in memory for the rest of the process.
        if (id != null) return id;
        File file = new File(context.getFilesDir(), ID_FILE);
        try {
            if (file.exists()) {
                id = readFile(file);
            }
            // A missing, empty or whitespace-only file leads to a new id.
            if (id == null || id.length() == 0) {
                // A UUID without its four dashes: 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(id.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            // If writing failed, the new id is still returned but not stored, so the next start
            // makes another.
            LogUtils.LOGE(logTag, "!!! Error device id file: " + e.getMessage(), e);
        }
        return id;
    }

    private static String readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // Stops early if the file ends sooner than its length said.
                if (n < 0) break;
                read += n;
            }
            // trim drops surrounding whitespace, such as a trailing newline.
            return new String(bytes, 0, read, "UTF-8").trim();
        } finally {
            in.close();
        }
    }

    /**
     * Returns an id made from the device's build properties only, the same for every app on
     * devices of one model and build.
     */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // String.valueOf turns a null FINGERPRINT into "null" instead of throwing.
        return new UUID(device.hashCode(), String.valueOf(Build.FINGERPRINT).hashCode()).toString();
    }
}
