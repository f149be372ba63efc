package com.miviza.wounddesk.android.host;

import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's camera media profile under Robolectric, part of the camera stand-in:
 * a shadow of android.media.CameraProfile whose natives report no JPEG quality levels on the host.
 * Like a device's media profile it gives the back camera three levels (low, medium, high) of
 * JPEG quality {@link #LEVELS}, so a camera screen that asks for a quality gets one.
 * Use it with ShadowFileCamera (see there).
 */
@Implements(CameraProfile.class)
public class ShadowCameraProfile {

    public static final int[] LEVELS = {70, 85, 95};

    @Implementation
    protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
        return LEVELS.length;
    }

    @Implementation
    protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
        // cameraId is ignored here, so every camera gets the same three levels.
        return LEVELS[index];
    }
}
