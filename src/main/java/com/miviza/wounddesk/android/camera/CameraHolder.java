package com.miviza.wounddesk.android.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

/**
 * Holds the one open camera of the app and answers questions about the device's cameras.
 */
public class CameraHolder {

    /**
     * Created on the first call to instance(), under the class lock.
     */
    private static CameraHolder holder;

    private Camera camera;
    /**
     * -1 while no camera is open.
     */
    private int cameraId = -1;
    // Width / height of the picture size chosen by CameraSettings; 4:3 until one is chosen.
    private double aspectRatio = 4.0 / 3.0;

    private CameraHolder() {
    }

    public static synchronized CameraHolder instance() {
        if (holder == null) holder = new CameraHolder();
        return holder;
    }

    /**
     * Opens the camera, or returns it when it is already open. Another open camera is released
     * first.
     */
    public synchronized Camera open(int id) throws CameraHardwareException {
        // Only one camera is held, so asking for a different id closes the current one before
        // opening.
        if (camera != null && cameraId != id) release();
        if (camera == null) {
            try {
                camera = Camera.open(id);
                cameraId = id;
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }
        }
        return camera;
    }

    public synchronized void release() {
        if (camera == null) return;
        camera.release();
        camera = null;
        // Reset so the next open call opens the device again.
        cameraId = -1;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean isFrontFacing(int id) {
        // Reads a fresh CameraInfo on each call; nothing is cached.
        return getInfo(id).facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The angle the sensor is mounted at (0, 90, 180 or 270). The device angle is not used here:
     * the caller adds it itself.
     */
    public int getCameraOrientation(int id, int orientation) {
        return getInfo(id).orientation;
    }

    /**
     * Width / height of the chosen picture size.
     */
    public synchronized double getAspectRatio() {
        return aspectRatio;
    }

    synchronized void setPictureSize(int width, int height) {
        // Cast first so the division is not integer; 1600x1200 gives 1.333.
        aspectRatio = (double) width / height;
    }

    private static CameraInfo getInfo(int id) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }
}
