package com.miviza.wounddesk.android.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.miviza.wounddesk.android.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the photos are kept: a folder in the app's private storage, never the media store.
 */
public class ImageManager {

    private static final String logTag = LogUtils.makeLogTag(ImageManager.class);

    /**
     * The app's private photo folder, files/images, created when missing; no trailing slash.
     */
    public static String getInternalPath(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        // Failure is only logged; the path is returned anyway and writes into it fail later.
        if (!dir.exists() && !dir.mkdirs()) LogUtils.LOGE(logTag, "!!! Error: cannot create " + dir);
        return dir.getAbsolutePath();
    }

    /**
     * Writes the picture to directory/filename: the JPEG bytes as they are, or the source bitmap
     * compressed when one is given. degree[0] gets the turn the JPEG's EXIF asks for. The photo
     * stays private: nothing goes to the media store, so the resolver, title, date and location
     * a media store entry would take are not used. Returns the file's Uri.
     */
    public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location,
                               String directory, String filename, Bitmap source, byte[] jpegData,
                               int[] degree) throws IOException {
        File file = new File(directory, filename);
        OutputStream out = null;
        try {
            // An existing file of the same name is overwritten.
            out = new FileOutputStream(file);
            if (source != null) {
                // A given bitmap wins over jpegData, which is then ignored; 75 is the JPEG
                // quality.
                source.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } else {
                out.write(jpegData);
            }
        } finally {
            // Closed before the EXIF is read, so the whole file is on disk.
            CameraUtils.closeSilently(out);
        }
        // A bitmap compressed here carries no EXIF orientation, so 0; degree needs at least one
        // element.
        degree[0] = source != null ? 0 : getExifOrientation(file.getAbsolutePath());
        return Uri.fromFile(file);
    }

    /**
     * Makes sure DCIM/100ANDROID exists on the external storage, a folder name that computers
     * importing from the device (OS X among them) recognise as a camera's.
     */
    public static void ensureOSXCompatibleFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDROID");
        // As above, a failure is only logged.
        if (!dir.exists() && !dir.mkdirs()) LogUtils.LOGE(logTag, "!!! Error: cannot create " + dir);
    }

    /**
     * A scratch file for one JPEG in the temporary folder, which Android sets to the app's cache.
     */
    public static String getTempJpegPath() {
        // Fixed name: each capture overwrites the previous scratch file.
        return new File(System.getProperty("java.io.tmpdir"), "wd-capture.jpg").getAbsolutePath();
    }

    /**
     * The clockwise turn (0, 90, 180 or 270) that the JPEG's EXIF orientation asks for; 0 when it
     * has none or cannot be read.
     */
    public static int getExifOrientation(String filepath) {
        try {
            // -1 stands for a missing tag; it, normal and mirrored values all fall through to 0.
            switch (new ExifInterface(filepath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            }
        } catch (IOException e) {
            LogUtils.LOGE(logTag, "!!! Error: cannot read EXIF of " + filepath, e);
        }
        return 0;
    }
}
