/*
 * Lets the user mark a spot on a body diagram and stores it on the picture record. Each
 * window-focus change measures the container, the body image and the marker on screen and moves
 * the marker to the centre. Every touch the activity dispatches moves the marker inside the
 * container's bounds. A release also turns the touch into scaled body-image coordinates, asks
 * BodyPartsManager for the part there, and shows its name and the next button. onNextScreen copies
 * the last point, part name and key into App.getPictureVO() and opens classification.
 */
package com.miviza.wounddesk.android.ui;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.med.BodyPartsManager;
import com.miviza.wounddesk.android.med.BodyPartsVO;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.squareup.otto.Subscribe;

public class ImageLocationActivity extends BaseActivity {
    private static final String logTag = LogUtils.makeLogTag(ImageLocationActivity.class);

    private LinearLayout bodyContainer;
    private ImageView bodyImage;
    private ImageView markerImage;
    private Button nextButton;

    private BodyPartsManager bodyPartsManager;
    /**
     * Set only by a release inside the container's vertical range and cleared after each
     * selection, so every release is judged on its own.
     */
    private boolean touchInside = false;
    /**
     * Screen-pixel edges of the body container, measured in initDisplayView; moveMarker keeps the
     * marker inside them.
     */
    private int mainViewX = 0;
    private int mainViewRight = 0;
    private int mainViewY = 0;
    private int mainViewBottom = 0;
    /**
     * Half the marker drawable's width, used both as the inset from the container edges and to
     * centre the marker on the touch.
     */
    private int markerHalfWidth = 0;
    private int markerX = 0;
    private int markerY = 0;
    /**
     * Screen position of the body image, subtracted from a release to make coordinates relative to
     * the image.
     */
    private int imageX = 0;
    private int imageY = 0;
    /**
     * Ends up as the image's drawn width over the decoded resource width, set in initBodyImage.
     */
    private double imageScale = 1.0;

    /**
     * Last release that passed the range check, in scaled image pixels; it is replaced even when
     * no part matches.
     */
    private Point selectedPoint;
    private String selectedPartName, selectedPartKey;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        App.auth.checkLogin();

        setContentView(R.layout.activity_photo_location);

        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_location));

        // Send screen name to analytics
        AnalyticsManager.sendScreenView("ImageLocationActivity");

        // Tell Crashlytics which activity the user visited
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ImageLocationActivity"));
    }

    @Override
    public void setUIReferences() {
        LogUtils.LOGD(logTag, "--- setUIReferences() ---");

        // set the UI references
        bodyImage = (ImageView) findViewById(R.id.humanbody);
        bodyContainer = (LinearLayout) findViewById(R.id.humanbody_container);
        markerImage = (ImageView) findViewById(R.id.btnPosition);
        nextButton = (Button) findViewById(R.id.button);

        super.setUIReferences();
    }

    @Override
    public void initUIReferences() {
        LogUtils.LOGD(logTag, "--- initUIReferences() ---");

        // set up the body parts manager and data
        bodyPartsManager = new BodyPartsManager(this);

        // hide the next button
        nextButton.setVisibility(View.GONE);

        // Set up init. for the super class
        super.initUIReferences();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.LOGD(logTag, "--- onWindowFocusChanged() ---");

        // Runs on every focus gain or loss, not just once: each call measures the views again and
        // moves the marker back to the centre, while selectedPoint keeps the earlier pick. Views
        // have their final size and position once the window has focus, which is why measuring is
        // done here rather than in onCreate.
        initDisplayView();

        initBodyImage();
        initMarkerImage();
    }

    private void initDisplayView() {
        LogUtils.LOGD(logTag, "--- initDisplayView() ---");

        int[] location = new int[2];
        // getLocationOnScreen fills [x, y] of the view's top-left corner; right and bottom add the
        // view's current width and height.
        bodyContainer.getLocationOnScreen(location);
        mainViewX = location[0];
        mainViewRight = mainViewX + bodyContainer.getWidth();
        mainViewY = location[1];
        mainViewBottom = mainViewY + bodyContainer.getHeight();
    }

    private void initBodyImage() {
        LogUtils.LOGD(logTag, "--- initBodyImage() ---");

        // calculate some placement values
        int[] location = new int[2];
        bodyImage.getLocationOnScreen(location);
        imageX = location[0];
        imageY = location[1];

        // The cast throws ClassCastException if the image's drawable is not a BitmapDrawable;
        // getBounds is the rectangle the drawable is drawn into.
        Rect bounds = ((BitmapDrawable) bodyImage.getDrawable()).getBounds();
        LogUtils.LOGD(logTag, "-   Image Pos X: " + bounds.left + ", Y: " + bounds.top);

        int finalTargetWidth = 610;
        int targetWidth = bounds.width();
        imageScale = (double) finalTargetWidth / targetWidth;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
        // allocated, which gives the resource's pixel size cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.human_body, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        LogUtils.LOGE(logTag, "-------------------");
        LogUtils.LOGE(logTag, "-   mainView X: " + mainViewX + ", Y: " + mainViewY + ", W: " +
                bodyContainer.getWidth() + ", H: " + bodyContainer.getHeight());
        LogUtils.LOGE(logTag, "-   Orginal Image W: " + imageWidth + ", height: " + imageHeight);
        LogUtils.LOGE(logTag, "-   Img W: " + bounds.width() + ", Img H: " + bounds.height());
        LogUtils.LOGE(logTag, "-   Img X: " + imageX + ", Img Y: " + imageY);
        // The value kept is drawn width over decoded width, replacing the one computed from
        // finalTargetWidth; bounds 500 px wide over a 1000 px decode give 0.5.
        imageScale = (double) bounds.width() / imageWidth;
        LogUtils.LOGE(logTag, "-   ratio: " + imageScale);
        LogUtils.LOGE(logTag, "-------------------");
    }

    private void initMarkerImage() {
        LogUtils.LOGD(logTag, "--- initMarkerImage() ---");

        Rect bounds = ((BitmapDrawable) markerImage.getDrawable()).getBounds();
        int imageHeight = bounds.height();
        // Integer division, so a 61 px wide marker gives 30.
        markerHalfWidth = bounds.width() / 2;

        int[] location = new int[2];
        markerImage.getLocationOnScreen(location);
        LogUtils.LOGD(logTag, "-   Marker Pos X: " + location[0] + ", Y: " + location[1]);

        markerX = location[0];
        markerY = location[1];

        // x is half the container width and y is the container's top plus half its height; a
        // container at screen y 200 that is 1000 px tall asks for y 700, and moveMarker may still
        // reject the point.
        int middleX = bodyContainer.getWidth() / 2;
        int middleY = mainViewY + (bodyContainer.getHeight() / 2);
        moveMarker(middleX, middleY);
    }

    private void updateMarkerFromTouch(MotionEvent event) {
        LogUtils.LOGE(logTag, "--- Mouse X: " + event.getX() + ", Y: " + event.getY());
        moveMarker((int) event.getX(), (int) event.getY());
    }

    private void moveMarker(int x, int y) {
        // The point must lie at least markerHalfWidth inside every container edge, otherwise the
        // marker stays put. With edges 0..720 by 200..1200 and a half width of 30, a touch at
        // (100, 500) puts the marker at x 70 and y 300 (measured from the container top), while y
        // 210 is ignored because it is below 230.
        if(x >= mainViewX+markerHalfWidth && x <= (mainViewRight - markerHalfWidth) && y >= mainViewY+markerHalfWidth && y <= (mainViewBottom-markerHalfWidth)) {
            markerImage.setX(x - markerHalfWidth);
            markerImage.setY(y - mainViewY);
            LogUtils.LOGD(logTag, "--- Marker X: " + (x - markerHalfWidth) + ", Y: " + (double) (y - mainViewY));
        }
    }

    private void handleTouchRelease(MotionEvent event) {
        LogUtils.LOGE(logTag, "-------------------");

        float origW = bodyImage.getDrawable().getIntrinsicWidth();
        float origH = bodyImage.getDrawable().getIntrinsicHeight();
        int left = bodyImage.getDrawable().getBounds().left;
        int top = bodyImage.getDrawable().getBounds().top;

        LogUtils.LOGD(logTag, "--- origW: " + origW + ", origH: " + origH + ", left: " + left + ", top: " + top);

        LogUtils.LOGD(logTag, "--- scaleW: " + bodyImage.getWidth() + ", scaleH: " + bodyImage.getHeight() + ", left: " + bodyImage.getX() + ", top: " + bodyImage.getY());

        int ySub = DisplayConverter.dpToPx(this, 20);

        // Turns the touch into coordinates relative to the body image (its screen position holds
        // its offset inside its parent); y also removes a fixed 20 dp.
        int x = (int) event.getX() - imageX;
        int y = (int) event.getY() - imageY - ySub;

        LogUtils.LOGD(logTag, "--- Mouse X: " + event.getX() + ", imagePosX: " + imageX + ", Mouse Y: " + event.getY() + ", imagePosY: " + imageY);
        LogUtils.LOGE(logTag, "--> Mouse Y: " + event.getY() + ", imagePosY: " + imageY + ", imgY: " + bodyImage.getY() + ", padding: "+ ySub + " == " + y);


        // Scales image-relative pixels by 612 over the view's current width; a view 306 px wide
        // gives 2.0, so x 50 and y 80 become mx 100 and my 160, with the int casts dropping
        // fractions.
        double finalImageScale = (double) 612 / bodyImage.getWidth();
        int mx = (int) (x*finalImageScale);
        int my = (int) (y*finalImageScale);

        LogUtils.LOGD(logTag, "--> mx: " + mx + ", my: " + my);

        // remember whether the touch has been inside the mainView
        if( (int) event.getY() > mainViewY && (int) event.getY() < mainViewBottom ) {
            touchInside = true;
        }

        // Find out which body part has been selected; a release outside leaves the selection
        if (touchInside) selectBodyPart(mx, my);
    }

    private void selectBodyPart(int x, int y) {
        // NOTE: Mouse coordinate on the body image
        selectedPoint = new Point(x, y);

        // Receives the scaled coordinates; null means no part is at that point.
        BodyPartsVO part = bodyPartsManager.setSelected(x, y);

        if( part != null ) {
            LogUtils.LOGD(logTag, "-   BODYPART: " + part.getName());
            selectedPartName = part.getName();
            // The part's ID is kept as text, the form that locationKey takes in onNextScreen.
            selectedPartKey = String.valueOf(part.getID());
            Toast toast = Toast.makeText(this, part.getName(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            nextButton.setVisibility(View.VISIBLE);
        } else {
            // only show no-body-part-selected notification if user has been inside the body image
            if (touchInside) {
                Toast toast = Toast.makeText(this, getString(R.string.image_location_none), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                nextButton.setVisibility(View.GONE);
            }
        }

        // Cleared so the next release has to pass the range check again.
        touchInside = false;
    }


    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }


    @Override
    public void onClickHome(View view) {
        // Home closes the screen without writing anything to the picture record.
        finish();
    }

    public void onNextScreen(View view) {
        // Add selected body part to picture vo
        if( selectedPoint != null ) {
            // Stored as "x/y", for example "100/160". With no point chosen none of these fields
            // and no timestamp are set, yet classification still opens.
            App.getPictureVO().location = selectedPoint.x + "/" + selectedPoint.y;
            App.getPictureVO().locationX = selectedPoint.x;
            App.getPictureVO().locationY = selectedPoint.y;
            App.getPictureVO().locationName = selectedPartName;
            App.getPictureVO().locationKey = selectedPartKey;

            // Set the completion timestamp
            App.getPictureVO().setCompleteTimestamp();
        }

        App.showActivityClassification(this);
    }

    //------------------------------------------------------
    // Touch Methods
    //------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() is not masked, so multi-touch pointer actions carry index bits, match no
        // case and leave the marker alone.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                updateMarkerFromTouch(ev);
                break;
            }
            case MotionEvent.ACTION_UP:
                updateMarkerFromTouch(ev);
                handleTouchRelease(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                updateMarkerFromTouch(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // The event is always passed on after the marker handling, so the next button and other
        // views still receive their touches.
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling the superclass, so no menu items are added from it.
        return true;
    }

}
