package com.miviza.wounddesk.android.camera;

/**
 * Thrown when the camera device cannot be opened.
 */
public class CameraHardwareException extends Exception {

    /**
     * Wraps the RuntimeException that Camera.open throws.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
