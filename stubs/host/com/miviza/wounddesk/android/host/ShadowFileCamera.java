package com.miviza.wounddesk.android.host;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the device camera under Robolectric: a shadow of android.hardware.Camera (on top
 * of Robolectric's ShadowCamera) with one back camera mounted at 90 degrees, zoom, and a 4:3
 * picture size list. Like a driver it answers on the main looper: autoFocus reports focus, a
 * one-shot preview callback gets one (blank) preview frame while previewing, and the
 * four-callback takePicture (the form the app calls) stops the preview, calls the shutter and
 * raw callbacks and hands the jpeg callback the bytes of the JPEG file that the run names:
 * {@link #setJpegFile(File)}, or else the system property {@value #JPEG_PROPERTY}.
 * Use: {@code @Config(shadows = {ShadowFileCamera.class, ShadowCameraProfile.class})} (its JPEG
 * quality levels), with ShadowPreviewSurfaceView for a preview, then idle the main looper.
 */
@Implements(Camera.class)
public class ShadowFileCamera extends ShadowCamera {

    public static final String JPEG_PROPERTY = "wounddesk.camera.jpeg";

    private static File jpegFile;

    @RealObject
    private Camera camera;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback oneShotCallback;

    /** The JPEG the next pictures are taken from; null falls back to the system property. */
    public static void setJpegFile(File file) {
        jpegFile = file;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, CameraInfo info) {
        info.facing = CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("picture-size-values", "2592x1944,1600x1200,1280x960,640x480");
            parameters.set("zoom-supported", "true");
            parameters.set("smooth-zoom-supported", "false");
            parameters.set("max-zoom", "4");
            parameters.set("zoom-ratios", "100,125,150,175,200");
            parameters.set("zoom", "0");
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        mainHandler.post(new Runnable() {
            public void run() {
                // Focus always succeeds here, while a real camera may report false.
                if (hasRequestedAutoFocus()) invokeAutoFocusCallback(true, camera);
            }
        });
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        oneShotCallback = callback;
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            public void run() {
                Camera.PreviewCallback callback = oneShotCallback;
                if (callback == null || !isPreviewing()) return;
                oneShotCallback = null;
                Camera.Size size = getParameters().getPreviewSize();
                // The frame is all zeros of NV21 size (width*height*3/2), not an image.
                callback.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final byte[] data = readJpeg();
        stopPreview();
        mainHandler.post(new Runnable() {
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            }
        });
    }

    private static byte[] readJpeg() {
        File file = jpegFile;
        if (file == null && System.getProperty(JPEG_PROPERTY) != null) {
            file = new File(System.getProperty(JPEG_PROPERTY));
        }
        if (file == null) {
            throw new IllegalStateException("no JPEG named: call ShadowFileCamera.setJpegFile or set -D"
                    + JPEG_PROPERTY);
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the JPEG " + file, e);
        }
    }
}
