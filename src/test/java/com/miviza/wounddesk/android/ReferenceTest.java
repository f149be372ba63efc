/*
 * Tests the reference screen, where a tap on the photo's marker measures it. A hit sets
 * Config.REF_SIZE to about 100 photo px and Config.IMG_SIZE_WIDTH to the photo width, and shows
 * the bar that leads to measuring. Each test writes a photo of a given size, zeroes REF_SIZE and
 * starts the screen, then taps at photo coordinates mapped to the view. Misses, a cropped photo, a
 * phone-shaped screen and a touch below the photo are covered, along with the skip button that
 * goes to the location screen.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.ui.ImageLocationActivity;
import com.miviza.wounddesk.android.ui.MeasureActivity;
import com.miviza.wounddesk.android.ui.ReferenceActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so the photo is really decoded and its pixels and image matrix are real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferenceTest extends ScreenTestBase {

    private ReferenceActivity screen;

    private void open(int width, int height) throws Exception {
        writePhoto(storedPhoto(), width, height);
        // Zeroed so that a miss can be told apart from an earlier test's value, since Config is
        // static and shared across tests.
        Config.REF_SIZE = 0;
        screen = start(ReferenceActivity.class);
    }

    /** Taps the photo where the screen shows its point (x, y). */
    private void tapImage(float x, float y) {
        // mapPoints rewrites the array in place, from photo pixels to view coordinates.
        float[] at = {x, y};
        ((ImageView) screen.findViewById(R.id.photoView)).getImageMatrix().mapPoints(at);
        tapView(at[0], at[1]);
    }

    private void tapView(float x, float y) {
        // Only a press is sent; the tests show the screen reacts to it alone.
        screen.findViewById(R.id.photoView).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.infoMessage)).getText().toString();
    }

    private View bar(int id, int child) {
        return ((ViewGroup) screen.findViewById(id)).getChildAt(child);
    }

    @Test
    public void tapOnTheMarkerMeasuresItAndNextOpensTheMeasurement() throws Exception {
        open(480, 640);
        tapImage(MARKER_X, MARKER_Y);
        // Within 5 px of the marker's 100 px width.
        assertEquals(100, Config.REF_SIZE, 5);
        assertEquals(480, Config.IMG_SIZE_WIDTH);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonbar_reference).getVisibility());
        // the photo shown with the found outline keeps its colours: skin 0xD9A98C
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.photoView)).getDrawable()).getBitmap();
        // A pixel near the corner, away from the marker, checked within 8 per channel.
        int skin = shown.getPixel(10, 10);
        assertEquals(0xD9, Color.red(skin), 8);
        assertEquals(0x8C, Color.blue(skin), 8);

        // Child 1 of the reference bar moves on to measuring.
        bar(R.id.buttonbar_reference, 1).performClick();
        next(MeasureActivity.class);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void onAPhoneShapedScreenATapOnTheMarkersCentreFindsIt() throws Exception {
        // Twice the photo size on a phone-shaped screen; the expected reference stays 100 photo
        // px.
        open(960, 1280);
        tapImage(MARKER_X, MARKER_Y);
        assertEquals(100, Config.REF_SIZE, 5);
        assertEquals(960, Config.IMG_SIZE_WIDTH);
    }

    @Test
    public void onAPhotoCroppedAtTopAndBottomATapInsideTheMarkersTopEdgeFindsIt() throws Exception {
        open(480, 640);
        // 35 px above the centre, still inside the marker near its top edge, on a photo the screen
        // crops at top and bottom.
        tapImage(MARKER_X, MARKER_Y - 35);
        assertEquals(100, Config.REF_SIZE, 5);
    }

    @Test
    public void tapBesideTheMarkerTellsItWasNotFoundAndTheNextTapMayHitIt() throws Exception {
        open(480, 640);
        // 150 px right and 200 px down misses the marker, so the error message shows and REF_SIZE
        // stays 0.
        tapImage(MARKER_X + 150, MARKER_Y + 200);
        assertEquals(screen.getString(R.string.photo_reference_error), message());
        assertEquals(0, Config.REF_SIZE, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.buttonbar_reference).getVisibility());

        // The miss does not block a second try.
        tapImage(MARKER_X, MARKER_Y);
        assertEquals(100, Config.REF_SIZE, 5);
    }

    @Test
    public void touchBelowThePhotoSamplesNothingAndSkipGoesOnToTheLocation() throws Exception {
        // A landscape photo; the touch lands 5 px below the photo view itself.
        open(640, 480);
        View marker = screen.findViewById(R.id.posView);
        tapView(MARKER_X, screen.findViewById(R.id.photoView).getHeight() + 5);
        assertEquals(screen.getString(R.string.photo_hint_text), message());
        // The position marker stays at -20, where it sits before any sample.
        assertEquals(-20, marker.getX(), 0);
        assertEquals(0, Config.REF_SIZE, 0);

        bar(R.id.buttonbar_info, 1).performClick();
        // Only the requested screen is checked; it is not started.
        assertEquals(ImageLocationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
