/*
 * Lets the user tap a reference object on the stored wound photo so that its size can be measured
 * with OpenCV. The photo is read from internal storage both as a Bitmap for display and as an
 * OpenCV Mat for processing. A tap is mapped from view to image coordinates, and the mean HSV
 * colour of a patch of about 20 by 20 pixels around it is given to ColorBlobDetector along with
 * the touch point. The detector then processes the whole image. When contours are found, they are
 * drawn onto the image and displayed, touch input is switched off, the detector's rect size is
 * stored in App.config.REF_SIZE, and the confirm bar replaces the message bar. reset, also reached
 * through onReferenceAgain, reloads the file and re-arms the tap handling.
 */
package com.miviza.wounddesk.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.opencv.ColorBlobDetector;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Extends plain Activity rather than BaseActivity, so it defines its own title helper, home
 * handler and action bar setup.
 */
public class ReferenceActivity extends Activity {

    private static final String logTag = LogUtils.makeLogTag(ReferenceActivity.class);

    private ColorBlobDetector blobDetector;
    private Scalar contourColor;
    private Scalar touchColor;
    /**
     * Holds the full photo in the layout returned by imread, and contours are drawn into it in
     * place. It is released and re-read on every reset.
     */
    private Mat referenceImage;
    private String imageDir;
    private String imageFileName;

    // GUI references
    private LinearLayout buttonbarInfo;
    private LinearLayout buttonbarReference;
    private ImageView photoView;
    private TextView infoMessage;
    private View positionMarker;

    // init openCV
    static {
        // Runs once when the class is loaded, before any Mat is created in onCreate. A failure is
        // only logged.
        if (!OpenCVLoader.initDebug()) {
            LogUtils.LOGE(logTag, "!!! ERROR: OpenCV library Init failure.");
        } else {
            LogUtils.LOGD(logTag, "--- OpenCV library Init: OK! ---");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        App.activeActivity = this;
        setContentView(R.layout.activity_reference);
        setTitleFromActivityLabel (R.id.title_text, getString(R.string.title_activity_reference));

        this.setupActionBar();

        // These lookups must happen before loadImage, because reset immediately uses photoView,
        // positionMarker, infoMessage and both button bars.
        photoView = (ImageView) findViewById(R.id.photoView);
        buttonbarReference = (LinearLayout) findViewById(R.id.buttonbar_reference);
        buttonbarInfo = (LinearLayout) findViewById(R.id.buttonbar_info);
        infoMessage = (TextView) findViewById(R.id.infoMessage);

        positionMarker = this.findViewById(R.id.posView);

        loadImage();
        AnalyticsManager.sendScreenView("ReferenceActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ReferenceActivity"));
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public void onStart() {
        LogUtils.LOGD(logTag,"--- onStart() ---");
        super.onStart();
    }
    @Override
    public void onStop() {
        LogUtils.LOGD(logTag,"--- onStop() ---");
        super.onStop();
    }

    public void onClickHome(final View view) {
        finish();
    }

    public void setTitleFromActivityLabel (int textViewId, String text) {
        TextView tv = (TextView)this.findViewById(textViewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void onSkip(final View view) {
        LogUtils.LOGD(logTag, "--- onSkip() ---");
        // Moves on to the image-location screen without running detection, so REF_SIZE is not set
        // from this screen.
        App.showActivityImageLocation(this);
    }

    // -    M A I N   V I E W
    private void setupActionBar() {
        try {
            // Hide the container of the home icon
            View view = findViewById(android.R.id.home);
            if (view != null) {
                View parent = (View) view.getParent();
                parent.setVisibility(View.GONE);
            }
            final ActionBar actionBar = getActionBar();
            // If getActionBar returns null, the next call throws a NullPointerException, which the
            // catch below logs and reports to CrashManager.
            assert actionBar != null;
            actionBar.setCustomView(R.layout.ab_logo);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } catch (Exception e) {
            LogUtils.LOGE(logTag, "-   Actionbar: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
        }
    }

    // -    R E F E R E N C E   M E T H O D S

    private void loadImage()    {
        LogUtils.LOGD(logTag, "--- loadImage() ---");
        imageDir = ImageManager.getInternalPath(App.ctx);
        // A fixed file name inside the app's internal image directory. Both the Bitmap and the Mat
        // are read from this path.
        imageFileName = "wd-tmp.jpg";

        this.reset();
    }

    private void reset() {
        LogUtils.LOGD(logTag, "--- reset() ---");
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the image view then shows nothing.
        final Bitmap photoImage = BitmapFactory.decodeFile(this.imageDir + "/" + this.imageFileName);

        photoView.setImageBitmap(photoImage);
        this.showReferenceMessagebar(getString(R.string.photo_hint_text));

        // Parks the marker just off the left edge until a valid tap positions it.
        positionMarker.setX(-20);
        positionMarker.setY(0);

        this.initImageProcessing();
    }

    private void initImageProcessing() {
        LogUtils.LOGD(logTag, "--- initImageProcessing() ---");
        positionMarker.setVisibility(View.VISIBLE);

        // Frees the native memory of the previous Mat before it is replaced, because reset can run
        // many times through onReferenceAgain.
        if (referenceImage != null) referenceImage.release();
        referenceImage = Imgcodecs.imread(imageDir + "/" + imageFileName);
        // A fresh detector per reset drops the colour and touch point from any earlier attempt.
        blobDetector = new ColorBlobDetector();
        touchColor = new Scalar(55);
        // Pure green in both BGR and RGB order, so contours stay green after the channel swap in
        // calculateReference.
        contourColor = new Scalar(0, 255, 0);

        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouchPoint(event, v.getY(), v.getHeight());
                // Returning false on the down event means later events of the same gesture are not
                // delivered to this listener, so each gesture samples once.
                return false; // don't need subsequent touch events
            }
        });
    }

    private void setTouchPoint(final MotionEvent event, float y, int height) {
        LogUtils.LOGD(logTag, "--- setTouchPoint() ---");

        int cols = referenceImage.cols();
        int rows = referenceImage.rows();

        // Records the image size in the shared config on every tap.
        App.config.IMG_SIZE_WIDTH = cols;
        App.config.IMG_SIZE_HEIGHT = rows;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // This assumes the image is scaled to the view width. diff is half of how much the scaled
        // height exceeds the view height. For example, a 1000x750 image in a 500x300 view scales
        // to a height of 375, so diff = (375 - 300) / 2 = 37.5 view pixels.
        double diff = ((double) photoView.getWidth() / cols * rows - photoView.getHeight()) / 2;

        // Scales the view x by image width over view width. For example, 1000 columns in a
        // 500-pixel-wide view turn a tap at x 200 into image x 400.
        int touchedX = (int) Math.round(event.getX() * (double) cols / photoView.getWidth());
        // diff is added to the touch y in view pixels, then the sum is scaled by rows over the
        // scaled height.
        int touchedY = (int) Math.round(
                (event.getY() + diff) * rows / ((double) photoView.getWidth() / cols * rows));

        LogUtils.LOGD(logTag, "***");
        LogUtils.LOGD(logTag, "-   Diff: " + Double.toString(diff));
        LogUtils.LOGD(logTag, "-   cols/rows: (W: " + cols + ", H: " + rows + ")");
        LogUtils.LOGD(logTag, "-   viewW/viewH: (W: " + photoView.getWidth() + ", H: " + photoView.getHeight() + ")");
        LogUtils.LOGD(logTag, "-   Touch image Org coordinates: (X: " + (int) event.getX() + ", Y: " + (int) event.getY() + ")");
        LogUtils.LOGD(logTag, "-   Touch image New coordinates: (X: " + touchedX + ", Y: " + touchedY + ")");
        LogUtils.LOGD(logTag, "***");

        // A tap outside the image samples nothing.
        if (touchedX >= 0 && touchedY >= 0 && touchedX < cols && touchedY < rows) {
            LogUtils.LOGD(logTag, "-   Correct position");
        } else {
            return;
        }

        Rect touchedRect = new Rect();

        // Builds a patch that extends up to 10 pixels on each side, clamped to the image. With
        // touchedX 5 it starts at 0 and is 15 wide; with touchedX 995 in 1000 columns it starts at
        // 985 and is 15 wide; interior taps get 20.
        touchedRect.x = (touchedX > 10) ? touchedX - 10 : 0;
        touchedRect.y = (touchedY > 10) ? touchedY - 10 : 0;

        touchedRect.width = (touchedX + 10 < cols) ? touchedX + 10 - touchedRect.x : cols - touchedRect.x;
        touchedRect.height = (touchedY + 10 < rows) ? touchedY + 10 - touchedRect.y : rows - touchedRect.y;

        // submat is a view onto the same pixel data as referenceImage, not a copy.
        Mat touchedRegionRgba = referenceImage.submat(touchedRect);

        Mat touchedRegionHsv = new Mat();
        // The FULL variant scales hue to 0–255 instead of 0–179.
        Imgproc.cvtColor(touchedRegionRgba, touchedRegionHsv, Imgproc.COLOR_RGB2HSV_FULL);

        // Calculate average color of touched region
        touchColor = Core.sumElems(touchedRegionHsv);
        int pointCount = touchedRect.width * touchedRect.height;
        for (int i = 0; i < touchColor.val.length; i++)
            touchColor.val[i] /= pointCount;

        // Colour and position must both be set before calculateReference calls process.
        blobDetector.setHsvColor(touchColor);

        Point touched = new Point();
        touched.x = touchedX;
        touched.y = touchedY;

        blobDetector.setTouchPosition(touched);

        // Releasing the submat header frees only the view; the pixels still belong to
        // referenceImage.
        touchedRegionRgba.release();
        touchedRegionHsv.release();

        // Position the marker
        int x = (int) event.getX();
        int touchY = (int) event.getY();
        // offset PosView
        int yOffset = 72;
        touchY = touchY + yOffset;
        // offset PosView center
        int centerOffsetX = 4;
        int centerOffsetY = centerOffsetX;

        positionMarker.setX(x - centerOffsetX);
        positionMarker.setY(touchY - centerOffsetY);

        LogUtils.LOGD(logTag, "-   touchedRect X: (" + touchedRect.x + ", Y: " + touchedRect.y + ", W: " + touchedRect.width + ", H: " + touchedRect.height + ")");
        LogUtils.LOGD(logTag, "-   touch  X: (" + x + ", Y: " + touchY + ")");
        this.calculateReference();
    }

    private void calculateReference() {
        LogUtils.LOGD(logTag, "--- calculate Reference() ---");
        // Runs detection on the whole image using the colour and point set in setTouchPoint. An
        // empty contour list keeps touch enabled for another try.
        blobDetector.process(referenceImage);
        List contours = blobDetector.getContours();
        LogUtils.LOGD(logTag, "-   Num contours: " + contours.size());

        if (contours.size() > 0) {
            // An index of -1 draws every contour, 1 pixel thick, directly into referenceImage.
            // Only reset discards the drawing, by re-reading the file.
            Imgproc.drawContours(referenceImage, contours, -1, contourColor, 1);
            // imread gives BGR and matToBitmap takes RGB
            Imgproc.cvtColor(referenceImage, referenceImage, Imgproc.COLOR_BGR2RGB);
            // ARGB_8888 is a bitmap config that Utils.matToBitmap accepts, and the sizes must
            // equal the Mat's columns and rows.
            Bitmap bitmap = Bitmap.createBitmap(referenceImage.cols(), referenceImage.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(referenceImage, bitmap);
            photoView.setImageBitmap(bitmap);
            // Removes the touch listener so the marked image cannot be sampled again until reset
            // installs a new one.
            photoView.setOnTouchListener(null);
            App.config.REF_SIZE = blobDetector.getRectSize();
            this.showReferenceConfirmButtonbar();
        } else {
            this.showReferenceMessagebar(getString(R.string.photo_reference_error));
        }
    }

    public void onReferenceAgain(final View view) {
        LogUtils.LOGD(logTag, "--- onReferenceAgain() ---");
        // Reloads the photo from disk, which discards drawn contours, shows the hint bar again and
        // re-arms touch handling.
        this.reset();
    }

    public void onShowMeasurement(final View view) {
        App.showActivityMeasure(this);
    }

    /**
     * The confirm bar and the message bar are mutually exclusive; each show method hides the
     * other.
     */
    private void showReferenceConfirmButtonbar() {
        LogUtils.LOGD(logTag, "--- showReferenceConfirmButtonbar() ---");
        infoMessage.setText("");
        buttonbarInfo.setVisibility(View.GONE);
        buttonbarReference.setVisibility(View.VISIBLE);
    }

    private void showReferenceMessagebar(String msg) {
        LogUtils.LOGD(logTag, "--- showReferenceMessagebar() ---");
        LogUtils.LOGD(logTag, "-   Msg: " + msg);
        infoMessage.setText(msg);
        buttonbarInfo.setVisibility(View.VISIBLE);
        buttonbarReference.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super is not called, so the inherited Activity menu population is skipped.
        return true;
    }

}
