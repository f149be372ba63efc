/*
 * Stand-in for OpenCV's Android Utils: matToBitmap copies the pixels of an 8-bit Mat with 1
 * (grey), 3 (R, G, B) or 4 (R, G, B, A) channels into an ARGB_8888 bitmap of the same size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int rows = mat.rows();
        int cols = mat.cols();
        int channels = mat.channels();
        // RGB_565 bitmaps are refused here, while OpenCV's matToBitmap also accepts them.
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)
                || bitmap.getConfig() != Bitmap.Config.ARGB_8888
                || bitmap.getWidth() != cols || bitmap.getHeight() != rows) {
            throw new IllegalArgumentException("matToBitmap needs an 8-bit 1, 3 or 4 channel Mat and an ARGB_8888 bitmap of its size");
        }
        byte[] row = new byte[cols * channels];
        int[] pixels = new int[cols];
        for (int y = 0; y < rows; y++) {
            mat.get(y, 0, row);
            for (int x = 0, i = 0; x < cols; x++, i += channels) {
                int r = row[i] & 0xff;
                int g = channels == 1 ? r : row[i + 1] & 0xff;
                int b = channels == 1 ? r : row[i + 2] & 0xff;
                int a = channels == 4 ? row[i + 3] & 0xff : 0xff;
                pixels[x] = a << 24 | r << 16 | g << 8 | b;
            }
            bitmap.setPixels(pixels, 0, cols, 0, y, cols, 1);
        }
    }
}
