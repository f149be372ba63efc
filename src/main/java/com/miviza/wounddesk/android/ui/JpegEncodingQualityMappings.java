/*
 * Turns a JPEG quality name such as "fine" into an encoder quality number for the camera. The
 * static map gives each known name a CameraProfile level on Froyo and later, and getQualityNumber
 * passes that level to CameraProfile.getJpegEncodingQualityParameter. On older releases the name
 * is looked up in qualityNames, and the number at the same index of qualityValues is returned. Any
 * name not in the map gives 85.
 */
package com.miviza.wounddesk.android.ui;

import android.media.CameraProfile;
import android.os.Build;

import com.miviza.wounddesk.android.camera.CameraUtils;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.LogUtils;

import java.util.HashMap;

/**
 * Maps JPEG quality names to encoding quality values.
 */
class JpegEncodingQualityMappings {
    private static final String TAG = LogUtils.makeLogTag(JpegEncodingQualityMappings.class);

    private static HashMap<String, Integer> qualityValueMap = new HashMap<String, Integer>();
    static {
        qualityValueMap.put("normal", Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                ? CameraProfile.QUALITY_LOW : 0);
        qualityValueMap.put("fine", Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                ? CameraProfile.QUALITY_MEDIUM : 1);
        qualityValueMap.put("superfine", Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                ? CameraProfile.QUALITY_HIGH : 2);
    }

    /**
     * qualityNames and qualityValues are parallel arrays: the name at index i gets the number at
     * index i, so "normal" at index 2 gets 65.
     */
    private static String[] qualityNames = new String[] {"superfine", "fine", "normal"};
    private static int[] qualityValues = new int[] {85, 75, 65};

    public static int getQualityNumber(String qualityName) {
        LogUtils.LOGD(TAG, "--- JpegEncodingQualityMappings getQualityNumber() ---");

        Integer quality = qualityValueMap.get(qualityName);

        if (quality == null) {
            LogUtils.LOGD(TAG, "-   Unknown Jpeg quality: " + qualityName);

            return 85;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return CameraProfile.getJpegEncodingQualityParameter(quality.intValue());

        } else {
            // Below Froyo the map's value is not used and the name alone picks the entry, e.g.
            // "fine" is at index 1 and returns 75.
            int index = CameraUtils.indexOf(qualityNames, qualityName);
            if (index != -1 && index <= qualityValues.length - 1) {
                try {
                    return qualityValues[index];
                } catch (NumberFormatException e) {
                    CrashManager.getInstance().sendException(e);
                }
            }
             return 85;
        }
    }
}
