/*
 * Stand-in for OpenCV's Android loader: initDebug() loads the native library that ships in the
 * org.openpnp opencv jar for this machine and tells whether that worked.
 */
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            Log.e("OpenCVLoader", "loading the OpenCV natives failed", t);
            return false;
        }
    }
}
