package com.miviza.wounddesk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.ui.ClassificationActivity;
import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.ui.PatientsActivity;
import com.miviza.wounddesk.android.vo.PictureVO;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Steps of a consultation: a logged-in user, a patient picked from the loaded list, the screens' inputs. */
public abstract class ConsultationTestBase extends ScreenTestBase {

    protected void openPatient(String id) throws InterruptedException {
        registerAndLogin();
        // Cleared so the wait below sees the list this screen loads, not one left from before.
        App.getPatientsArray().clear();
        start(PatientsActivity.class);
        waitFor("patients", () -> !App.getPatientsArray().isEmpty());
        int position = 0;
        while (!id.equals(App.getPatientsArray().get(position).id)) position++;
        // The patient screen takes the index into App.getPatientsArray, not the id.
        start(PatientActivity.class, new Intent(RuntimeEnvironment.getApplication(), PatientActivity.class)
                .putExtra("position", position));
        assertEquals(id, App.getPatientVO().id);
    }

    /** Opens the group on the classification screen and checks the sub class in it. */
    protected static RadioButton choose(ClassificationActivity screen, int group, int child) {
        ExpandableListView list = screen.findViewById(R.id.ExpList);
        // Flat positions count group headers and open children; packed positions address a group
        // or a child.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Clicking the header opens the group, as a tap does.
        list.performItemClick(list.getChildAt(flat), flat, group);
        idle();
        flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only laid-out rows, hence the offset by the first visible position.
        RadioButton button = list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.rbChild);
        button.performClick();
        return button;
    }

    /** Opens the classification screen and chooses there. */
    protected static ClassificationActivity classify(int group, int child) {
        ClassificationActivity screen = start(ClassificationActivity.class);
        idle();
        choose(screen, group, child);
        return screen;
    }

    /** Sets the 12 assessment inputs (their view ids are the slots): spinner positions, slider percents at 4 and 10. */
    protected static void assess(Activity screen, int... inputs) {
        for (int i = 0; i < inputs.length; i++) {
            // View ids equal the slot indexes 0 to 11, so findViewById(i) finds that slot's input.
            View input = screen.findViewById(i);
            if (input instanceof SeekBar) {
                SeekBar bar = (SeekBar) input;
                bar.setProgress(inputs[i]);
                // The screen stores slider values in onStopTrackingTouch, which setProgress does
                // not call.
                shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            } else {
                ((Spinner) input).setSelection(inputs[i]);
            }
        }
        // Spinner selection callbacks are posted to the looper, so they run only here.
        idle();
    }

    /** Stores the measured photo as the measure and body location screens do. */
    protected static PictureVO measured(double size) {
        PictureVO picture = App.getPictureVO();
        // The id joins company, user and patient ids and a fixed number; the image name is the id
        // plus ".jpg".
        picture.id = "patient-" + App.getPatientVO().company_id + "-" + App.getUserVO().getUserData().id + "-"
                + App.getPatientVO().id + "-1712740000";
        picture.image = picture.id + ".jpg";
        picture.patient_id = App.getPatientVO().id;
        // In cm2; the result screen scores it and adds it to the size graph.
        picture.wound_size = size;
        picture.locationName = "Right heel";
        return picture;
    }

    /** Writes a small JPEG where the camera screen leaves its capture; returns its bytes. */
    protected static byte[] photo() throws Exception {
        File file = new File(ImageManager.getInternalPath(RuntimeEnvironment.getApplication()), "wd-tmp.jpg");
        // A blank 16 x 12 image is enough, as only its bytes are compared.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Files.readAllBytes(file.toPath());
    }

    /** The texts of all text views (buttons too) under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth first, so texts come in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the one view showing the string (the screens' buttons have no ids). */
    protected static void click(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // The search matches text that contains the string, ignoring case, so a longer label
        // holding it also counts.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match, so a label shown twice fails here instead of clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
