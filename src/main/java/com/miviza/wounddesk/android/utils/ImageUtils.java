package com.miviza.wounddesk.android.utils;

import android.content.Context;

import com.miviza.wounddesk.android.camera.ImageManager;

/**
 * Image file helpers.
 */
public final class ImageUtils {

    // Prevents the initialization of this utility class
    private ImageUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * The app's private photo folder, the one the camera screens write to.
     */
    public static String getInternalPath(Context context) {
        return ImageManager.getInternalPath(context);
    }
}
