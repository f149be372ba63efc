/*
 * Finds regions of a chosen colour in camera frames and keeps those that contain a touched point
 * and are nearly square. setHsvColor turns an HSV colour into range bounds and builds a hue
 * spectrum strip, and setTouchPosition stores the point to test. process then quarters the frame,
 * masks pixels inside the bounds, traces outer contours and stores the qualifying ones, scaled
 * back to full size, in mContours. Both setters must be called before process, which reads the
 * bounds and dereferences touchPos.
 */
package com.miviza.wounddesk.android.opencv;

import com.miviza.wounddesk.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ColorBlobDetector {
    private final static String logTag          = LogUtils.makeLogTag(ColorBlobDetector.class);
    // Lower and Upper bounds for range checking in HSV color space
    private Scalar mLowerBound          = new Scalar(0);
    private Scalar mUpperBound          = new Scalar(0);
    // Color radius for range checking in HSV color space

    private Scalar mColorRadius         = new Scalar(70,30,30,0);
    /**
     * RGBA strip with one pixel per hue step, rebuilt by each setHsvColor call.
     */
    private Mat mSpectrum               = new Mat();

    private List<MatOfPoint> mContours  = new ArrayList<>();

    // Cache
    Mat mPyrDownMat                     = new Mat();
    /**
     * Work buffers overwritten by every process call.
     */
    Mat mHsvMat                         = new Mat();
    Mat mMask                           = new Mat();
    Mat mDilatedMask                    = new Mat();
    Mat mHierarchy                      = new Mat();
    /**
     * Square root of width times height of the last full-scale bounding box containing the touch
     * point, whether or not that box passed the squareness test; 0 when none contains it.
     */
    private double rSize                = 0.d;
    Point touchPos;

    public ColorBlobDetector() {
        LogUtils.LOGE(logTag, "######### OPENCV #########");
    }

    public double getRectSize(){

        return rSize;
    }

    public void setColorRadius(Scalar radius) {
        mColorRadius = radius;
    }

    public void setHsvColor(Scalar hsvColor) {

        LogUtils.LOGD(logTag, "--- setHsvColor() ---");
        LogUtils.LOGD(logTag, "-   hsvColor: " + hsvColor);

        // Hue is clamped to 0..255, the range used by the _FULL conversions; saturation and value
        // are not clamped. With radius 70, hue 50 gives 0..120 and hue 220 gives 150..255.
        double minH = (hsvColor.val[0] >= mColorRadius.val[0]) ? hsvColor.val[0]-mColorRadius.val[0] : 0;
        double maxH = (hsvColor.val[0]+mColorRadius.val[0] <= 255) ? hsvColor.val[0]+mColorRadius.val[0] : 255;

        mLowerBound.val[0] = minH;
        mUpperBound.val[0] = maxH;

        mLowerBound.val[1] = hsvColor.val[1] - mColorRadius.val[1];
        mUpperBound.val[1] = hsvColor.val[1] + mColorRadius.val[1];

        mLowerBound.val[2] = hsvColor.val[2] - mColorRadius.val[2];
        mUpperBound.val[2] = hsvColor.val[2] + mColorRadius.val[2];

        mLowerBound.val[3] = 0;
        mUpperBound.val[3] = 255;

        // Width is maxH - minH truncated to int, e.g. 120 columns for 0..120; column j gets hue
        // minH + j at full saturation and value.
        Mat spectrumHsv = new Mat(1, (int)(maxH-minH), CvType.CV_8UC3);

        for (int j = 0; j < maxH-minH; j++) {
            byte[] tmp = {(byte)(minH+j), (byte)255, (byte)255};
            spectrumHsv.put(0, j, tmp);
        }

        Imgproc.cvtColor(spectrumHsv, mSpectrum, Imgproc.COLOR_HSV2RGB_FULL, 4);
    }

    public Mat getSpectrum() {
        return mSpectrum;
    }

    public void setTouchPosition(Point p){

        LogUtils.LOGD(logTag, "--- setTouchPosition() ---");

        touchPos = p;
    }

    public void process(Mat rgbaImage) {

        LogUtils.LOGD(logTag,"--- process() ---");

        double good = 0;
        rSize = 0;

        // Two pyrDown passes halve each dimension twice, so the contours found below are at
        // quarter scale; this is why rects and points are multiplied by 4.
        Imgproc.pyrDown(rgbaImage, mPyrDownMat);
        Imgproc.pyrDown(mPyrDownMat, mPyrDownMat);

        Imgproc.cvtColor(mPyrDownMat, mHsvMat, Imgproc.COLOR_RGB2HSV_FULL);

        Core.inRange(mHsvMat, mLowerBound, mUpperBound, mMask);
        // Dilation grows the masked regions so that nearby pixels join one contour.
        Imgproc.dilate(mMask, mDilatedMask, new Mat());

        List<MatOfPoint> contours = new ArrayList<>();

        Imgproc.findContours(mDilatedMask, contours, mHierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        LogUtils.LOGD(logTag,"-   touchPoint X: " +touchPos.x+", Y: "+touchPos.y);

        // Find max contour area
        double maxArea = 0;
        // Tracks the largest area among contours whose full-scale box contains the touch point.
        Iterator<MatOfPoint> each = contours.iterator();
        while (each.hasNext()) {
            MatOfPoint wrapper = each.next();
            double area = Imgproc.contourArea(wrapper);
            Rect r = Imgproc.boundingRect(wrapper);
            r.x *= 4;
            r.y *= 4;
            r.width *= 4;
            r.height *= 4;

            if (area > maxArea && r.contains(touchPos)) {
                good = area;
                maxArea = good;
            }
        }

        // Keep roughly square contours containing the touch point and scale them to the original image size
        mContours.clear();
        each = contours.iterator();

        while (each.hasNext()) {


            MatOfPoint contour = each.next();
            Rect r = Imgproc.boundingRect(contour);
            r.x *= 4;
            r.y *= 4;
            r.width *= 4;
            r.height *= 4;

                if (r.contains(touchPos)) {

                    LogUtils.LOGD(logTag,"-   boundingRect: "+Imgproc.boundingRect(contour));
                    LogUtils.LOGD(logTag,"-   boundingRect H/W: "+r.height+" / "+r.width);

                    // A box counts as square when height and width differ by less than 20
                    // full-scale pixels: 100x115 passes, 100x120 fails.
                    boolean flag = false;
                    if (r.height == r.width) { flag = true; }
                    if (r.height < r.width+20 && r.height > r.width-20) { flag = true; }

                    double res = Imgproc.contourArea(contour);
                    // Example: a 100x121 box gives rSize 110.
                    rSize = Math.sqrt(r.height*r.width);

                    LogUtils.LOGD(logTag, "---");
                    LogUtils.LOGD(logTag, "-   Flag: "+flag);
                    LogUtils.LOGD(logTag, "-   The square root of "+res+" is "+rSize+"("+rSize*4.0+")");

                    if (flag) {

                        LogUtils.LOGD(logTag, "-   Correct");

                        // Scales the contour's points by 4 in place so that the stored contour
                        // matches the original frame.
                        Core.multiply(contour, new Scalar(4, 4), contour);
                        mContours.add(contour);

                        // Draws a green circle of radius 20 around the touch point directly into
                        // the caller's frame.
                        Imgproc.circle(rgbaImage, touchPos,20, new Scalar(0,255,0));
                    }
                    LogUtils.LOGD(logTag, "---");
                }

        }

        LogUtils.LOGD(logTag,"-   mContours: " +mContours);

    }

    /**
     * Returns the internal list itself, which the next process call clears and refills.
     */
    public List<MatOfPoint> getContours() {
        return mContours;
    }

}
