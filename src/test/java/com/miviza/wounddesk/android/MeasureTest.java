/*
 * Tests the wound measurement screen on a stored 480 × 640 photo whose reference marker counts as
 * measured, with Config set as the reference screen leaves it. Tests drag the rectangle's edges or
 * centre with synthetic touches, open the notes dialog from the button bar, and read the computed
 * width, height and size, which become the picture's fields when saved. Invalid notes must neither
 * save nor move on, and the rectangle must stay inside the view.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.ui.ImageLocationActivity;
import com.miviza.wounddesk.android.ui.MeasureActivity;
import com.miviza.wounddesk.android.views.MeasureView;
import com.miviza.wounddesk.android.vo.PictureVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so the photo is decoded and its image matrix and the view's layout give real
 * coordinates.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest extends ScreenTestBase {

    private MeasureActivity screen;
    private MeasureView view;

    @Before
    public void openPhoto() throws Exception {
        // Writes the photo the screen loads; a test may overwrite it with another size before
        // opening.
        writePhoto(storedPhoto(), 480, 640);
        // as the reference screen leaves them: the 480 px wide photo's marker measured 100 px
        Config.IMG_SIZE_WIDTH = 480;
        Config.REF_SIZE = 100;
    }

    private void open() {
        screen = start(MeasureActivity.class);
        view = screen.findViewById(R.id.measureView);
    }

    /**
     * Sends one down, move and up at the given view points; a press on an edge moves that edge,
     * and one at the centre moves the whole rectangle, as the tests below rely on.
     */
    private void drag(int fromX, int fromY, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The first child of the measure bar opens the notes dialog, which DialogManager holds as its
     * active one.
     */
    private AlertDialog notes() {
        ((ViewGroup) screen.findViewById(R.id.buttonbar_measure)).getChildAt(0).performClick();
        return (AlertDialog) DialogManager.getActiveAlertDialog();
    }

    private static void put(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void widenedRectangleGivesTheWoundSizeAndSavedNotesGoToThePicture() throws Exception {
        registerAndLogin();
        open();
        Rect square = new Rect(view.getSize());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonbar_measure).getVisibility());
        drag(square.right, square.centerY(), square.right + 40, square.centerY());
        // Only the right edge moved, by the 40 px dragged.
        assertEquals(square.width() + 40, view.getSize().width());

        // view px * 480 / 320 photo px, over the 100 px marker of 20 mm
        AlertDialog dialog = notes();
        // 72.0 mm = 240 view px × 480 / 320 = 360 photo px, then × 20 mm / 100 px; so the widened
        // square is 240 view px wide and, at 60.0 mm, 200 high.
        assertEquals("72.0", text(dialog, R.id.inputWidth));
        assertEquals("60.0", text(dialog, R.id.inputHeight));
        // 33.93 equals π × 3.6 × 3.0, the area in cm² of an ellipse spanning 72 × 60 mm.
        assertEquals("33.93", text(dialog, R.id.inputSize));
        put(dialog, R.id.inputDepth, "0.5");
        put(dialog, R.id.inputNote, "granulating");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving moves on to the location screen, and the picture then holds the dialog's values.
        next(ImageLocationActivity.class);

        PictureVO picture = App.getPictureVO();
        assertEquals(72.0, picture.wound_width, 0);
        assertEquals(60.0, picture.wound_height, 0);
        assertEquals(0.5, picture.wound_depth, 0);
        assertEquals(33.93, picture.wound_size, 0);
        assertEquals("granulating", picture.note);
        // The saved picture gets a generated id and an image file named after it.
        assertTrue(picture.id.startsWith("patient-"));
        assertEquals(picture.id + ".jpg", picture.image);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void onAPhoneShapedScreenTheRectangleAroundAWoundMeasuresIt() throws Exception {
        // A photo twice as large, so the 100 px reference from setup now counts against a 960 px
        // width.
        writePhoto(storedPhoto(), 960, 1280);
        Config.IMG_SIZE_WIDTH = 960;
        registerAndLogin();
        open();
        // a wound of 220 x 154 photo px, 44.0 x 30.8 mm beside the 100 px marker of 20 mm
        float[] wound = {400, 500, 620, 654};
        ((ImageView) screen.findViewById(R.id.photoView)).getImageMatrix().mapPoints(wound);
        Rect r = view.getSize();
        // Each drag moves one edge onto the wound's mapped boundary: right, left, top, bottom. r
        // is read again each time because the previous drag changed it, and the casts truncate to
        // whole pixels.
        drag(r.right, r.centerY(), (int) wound[2], r.centerY());
        r = view.getSize();
        drag(r.left, r.centerY(), (int) wound[0], r.centerY());
        r = view.getSize();
        drag(r.centerX(), r.top, r.centerX(), (int) wound[1]);
        r = view.getSize();
        drag(r.centerX(), r.bottom, r.centerX(), (int) wound[3]);

        AlertDialog dialog = notes();
        // The tolerances allow for coordinates truncated to whole view pixels.
        assertEquals(44.0, Double.parseDouble(text(dialog, R.id.inputWidth)), 1.3);
        assertEquals(30.8, Double.parseDouble(text(dialog, R.id.inputHeight)), 0.9);
    }

    @Test
    public void notesWithoutAWidthOrADepthAreNotSaved() throws Exception {
        registerAndLogin();
        open();
        Rect square = view.getSize();
        // A touch at the centre that does not move the rectangle; the dialog then opens with the
        // square's own values, which the test clears one at a time.
        drag(square.centerX(), square.centerY(), square.centerX(), square.centerY());
        AlertDialog dialog = notes();
        // Emptying the width and saving must keep the dialog's values off the picture.
        put(dialog, R.id.inputWidth, "");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Opens the dialog again and empties the depth; the error read below is on this dialog's
        // depth field.
        dialog = notes();
        put(dialog, R.id.inputDepth, "");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(screen.getString(R.string.validator_unreal),
                ((TextView) dialog.findViewById(R.id.inputDepth)).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The picture keeps its defaults: width 0 and no image.
        assertEquals(0, App.getPictureVO().wound_width, 0);
        assertNull(App.getPictureVO().image);
    }

    @Test
    public void rectangleStaysInTheViewAndNeverTurnsInsideOut() {
        // Needs no login, since only the view's own geometry is checked.
        open();
        Rect square = new Rect(view.getSize());
        // Moving the centre 1000 px left stops at the view's left side without shrinking the
        // rectangle.
        drag(square.centerX(), square.centerY(), square.centerX() - 1000, square.centerY());
        Rect moved = new Rect(view.getSize());
        assertEquals(0, moved.left);
        assertEquals(square.width(), moved.width());

        // Pulling the top edge 100 px past the bottom stops it above the bottom, which stays put.
        drag(moved.centerX(), moved.top, moved.centerX(), moved.bottom + 100);
        Rect flat = view.getSize();
        assertTrue(flat.top < flat.bottom && flat.bottom == moved.bottom);
    }
}
