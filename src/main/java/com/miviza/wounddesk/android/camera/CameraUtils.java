package com.miviza.wounddesk.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the camera screen: preview orientation, bitmaps from JPEG bytes, small utilities.
 */
public class CameraUtils {

    /**
     * Turns the preview so that it stands upright in the activity's current display rotation.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // ROTATION_0 and any other value keep 0 degrees.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the turn is counted the other way.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Example: sensor at 90 and display at 270 gives (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            // Only IOException is swallowed; other exceptions still reach the caller.
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Decodes JPEG bytes, halving the size until the bitmap has at most maxNumOfPixels pixels.
     * Returns null when the bytes cannot be decoded or memory runs out.
     */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size and allocates no pixels; jpegData must not be
            // null.
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sampleSize = 1;
            // The long cast keeps the product from overflowing. Example: 4000x3000 with a limit of
            // 3000000 stops at sampleSize 2, 2000x1500.
            while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Returns the bitmap turned clockwise by degrees; the old one is recycled. On a null bitmap,
     * 0 degrees or too little memory the bitmap is returned as it is.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees == 0 || b == null) return b;
        Matrix m = new Matrix();
        m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
        try {
            Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            // createBitmap can return b itself; recycling it then would destroy the result.
            if (rotated != b) {
                b.recycle();
                b = rotated;
            }
        } catch (OutOfMemoryError e) {
            // keep the bitmap unturned
        }
        return b;
    }

    /**
     * Index of s in array (compared with equals), or -1.
     */
    public static <T> int indexOf(T[] array, T s) {
        for (int i = 0; i < array.length; i++) {
            // Elements must be non-null; a null s matches nothing.
            if (array[i].equals(s)) return i;
        }
        return -1;
    }
}
