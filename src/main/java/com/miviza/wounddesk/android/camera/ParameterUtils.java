/*
 * Passes zoom support checks and zoom values straight through to the given camera Parameters
 * object, unchanged.
 */
package com.miviza.wounddesk.android.camera;

import android.hardware.Camera.Parameters;

/**
 * Zoom parameters of the camera.
 */
public class ParameterUtils {

    public static boolean isZoomSupported(Parameters parameters) {
        return parameters.isZoomSupported();
    }

    public static void setZoom(Parameters parameters, int value) {
        parameters.setZoom(value);
    }
}
