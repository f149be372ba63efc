package com.miviza.wounddesk.android.camera;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.List;

/**
 * Picture settings of the camera screen.
 */
public class CameraSettings {

    // The photo is measured on the device, so about 2 megapixels are enough.
    private static final int MAX_PICTURE_WIDTH = 1600;

    /**
     * Sets the largest supported picture size up to MAX_PICTURE_WIDTH wide (the narrowest size
     * when all are wider) and records its aspect ratio in CameraHolder. Without a list of sizes the
     * current picture size is kept.
     */
    public static void setCustomPictureSize(Context context, Parameters parameters) {
        List<Size> sizes = parameters.getSupportedPictureSizes();
        Size chosen = null;
        if (sizes != null) {
            for (Size size : sizes) {
                if (size.width <= MAX_PICTURE_WIDTH
                        && (chosen == null || size.width * size.height > chosen.width * chosen.height)) {
                    chosen = size;
                }
            }
            // Every size is wider than the limit, so the narrowest one is taken.
            if (chosen == null) {
                for (Size size : sizes) {
                    if (chosen == null || size.width < chosen.width) chosen = size;
                }
            }
        }
        if (chosen != null) {
            parameters.setPictureSize(chosen.width, chosen.height);
        } else {
            // No sizes listed: the current size is kept, so its ratio is still recorded below.
            chosen = parameters.getPictureSize();
        }
        CameraHolder.instance().setPictureSize(chosen.width, chosen.height);
    }
}
