/*
 * Taps the body chart on the location screen with real touch events and checks the toast naming
 * the part, the visibility of the next button and the location stored in PictureVO. Chart points
 * are given in the 612 x 700 px image and mapped to screen coordinates through the image view's
 * matrix, position and padding, so the same points work on other screen sizes and in a padded
 * container.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miviza.wounddesk.android.ui.ClassificationActivity;
import com.miviza.wounddesk.android.ui.ImageLocationActivity;
import com.miviza.wounddesk.android.vo.PictureVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ImageLocationTest extends ScreenTestBase {

    private ImageLocationActivity screen;
    private View marker, next;

    @Before
    public void open() throws Exception {
        registerAndLogin();
        // The screen is given window focus after setup, as on a device. The padding test delivers
        // focus again after it changes the layout.
        screen = Robolectric.buildActivity(ImageLocationActivity.class).setup().windowFocusChanged(true).get();
        marker = screen.findViewById(R.id.btnPosition);
        next = screen.findViewById(R.id.button);
    }

    /** Taps the screen where the body image draws its point (x, y) of the 612 x 700 px chart. */
    private void tapBody(float x, float y) {
        ImageView body = screen.findViewById(R.id.humanbody);
        RectF chart = new RectF(body.getDrawable().getBounds());
        // The drawable's bounds, mapped by the image matrix, give where the chart is drawn inside
        // the view. For example, x = 116 on a chart drawn 306 px wide lands 58 px from its left
        // edge.
        body.getImageMatrix().mapRect(chart);
        int[] origin = new int[2];
        body.getLocationOnScreen(origin);
        // Adding the view's screen position, its padding and the chart's offset turns the chart
        // point into the window coordinate that the decor view receives.
        tap(origin[0] + body.getPaddingLeft() + chart.left + x * chart.width() / 612,
                origin[1] + body.getPaddingTop() + chart.top + y * chart.height() / 700);
    }

    /** Presses the view with a real touch, as a finger would. */
    private void press(View v) {
        idle();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The tap goes to the centre of the view.
        tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        idle();
    }

    private void tap(float x, float y) {
        View window = screen.getWindow().getDecorView();
        // A down and an up at the same point, dispatched to the decor view, form a tap, so the
        // screen's own touch handling finds the target.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnTheBodySelectsThePartAndNextStoresIt() throws Exception {
        tapBody(116, 264);
        assertEquals("Right abdomen", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        PictureVO picture = App.getPictureVO();
        assertEquals("Right abdomen", picture.locationName);
        assertEquals("10.0.16", picture.locationKey);
        // The location is x and y joined by a slash.
        assertEquals(picture.locationX + "/" + picture.locationY, picture.location);
        asksFor(ClassificationActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void onAPhoneShapedScreenSmallPartsAreFoundAndNextKeepsThePickedOne() throws Exception {
        tapBody(463, 365);
        assertEquals("Sacrum", ShadowToast.getTextOfLatestToast());
        tapBody(440, 676);
        assertEquals("Left heel", ShadowToast.getTextOfLatestToast());
        press(next);
        assertEquals("Left heel", App.getPictureVO().locationName);
        // The stored point must match the tapped chart point within 3 px, which allows for
        // rounding when mapping back.
        assertEquals(440, App.getPictureVO().locationX, 3);
        assertEquals(676, App.getPictureVO().locationY, 3);
        asksFor(ClassificationActivity.class);
    }

    @Test
    public void tapOutsideTheBodyKeepsMarkerAndPartButAGapSelectsNone() throws Exception {
        tapBody(116, 264);
        float markerX = marker.getX(), markerY = marker.getY();
        View title = screen.findViewById(R.id.title_text);
        int[] at = new int[2];
        title.getLocationOnScreen(at);
        // A tap on the title bar, outside the chart, must leave the marker and the chosen part as
        // they were.
        tap(at[0] + 10, at[1] + title.getHeight() / 2f);
        assertEquals(markerX, marker.getX(), 0);
        assertEquals(markerY, marker.getY(), 0);
        next.performClick();
        assertEquals("Right abdomen", App.getPictureVO().locationName);

        // Point (306, 264) lies in a gap between parts, so it clears the choice and hides next.
        tapBody(306, 264);
        assertEquals(screen.getString(R.string.image_location_none), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void aChartLaidOutBelowTheContainersTopIsStillMatched() throws Exception {
        // Top padding of 60 moves the chart down. After focus is delivered again, the same chart
        // point must still find the right abdomen and store a y near 264.
        screen.findViewById(R.id.humanbody_container).setPadding(0, 60, 0, 0);
        idle();
        screen.onWindowFocusChanged(true);
        tapBody(116, 264);
        assertEquals("Right abdomen", ShadowToast.getTextOfLatestToast());
        press(next);
        assertEquals(264, App.getPictureVO().locationY, 3);
    }
}
