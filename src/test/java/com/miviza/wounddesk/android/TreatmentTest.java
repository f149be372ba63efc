/*
 * Drives one consultation from start to end against the test server that the base class runs. The
 * first case opens a patient, classifies and assesses the wound, fills in the treatment screen and
 * saves it. It then checks three things on the server: the JSON report, the uploaded photo bytes
 * and the consultation stored on the patient. The second case stops the server before saving and
 * checks that the failure leaves the entered treatment and the temporary photo in place. Both
 * cases read and reset the app-wide state held by App.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.ui.AssessmentActivity;
import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.ResultActivity;
import com.miviza.wounddesk.android.ui.TreatmentActivity;
import com.miviza.wounddesk.android.vo.PictureVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class TreatmentTest extends ConsultationTestBase {

    /**
     * The app's internal image folder. The first case waits for the uploaded photo to disappear
     * from it, and the second expects the temporary photo to still be there.
     */
    private final File dir = new File(ImageManager.getInternalPath(RuntimeEnvironment.getApplication()));

    /** Saves; a device pauses the screen as it opens the dashboard, before the upload answers: so does this. */
    private static void save(ActivityController<TreatmentActivity> screen) throws InterruptedException {
        click(screen.get(), R.string.btn_save);
        // The upload runs off the main thread, so queued main-thread tasks are run one at a time
        // until an activity start is recorded. When the queue is empty the loop sleeps 20 ms so
        // other threads can post work, and it fails after 15 seconds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            assertTrue("timed out waiting for the dashboard", System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        // The screen is paused and stopped only once the start has been seen, so its pause work
        // runs while the upload may still be pending.
        screen.pause().stop();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Walks a dotted path through nested objects; for example "treatment.dressing.name" takes
     * treatment, then dressing, then reads name as a string. A missing member ends in an exception
     * rather than a null result.
     */
    private static String at(JsonObject json, String path) {
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1; i++) json = json.getAsJsonObject(names[i]);
        return json.get(names[names.length - 1]).getAsString();
    }

    @Test
    public void savedConsultationReachesTheServerWithItsPhoto() throws Exception {
        openPatient("301");
        click(classify(1, 2), R.string.label_next);
        AssessmentActivity assessment = next(AssessmentActivity.class);
        PictureVO picture = measured(10.0);
        byte[] jpeg = photo();
        assess(assessment, 2, 1, 0, 3, 60, 1, 2, 0, 1, 0, 20, 4);
        click(assessment, R.string.label_next);
        next(ResultActivity.class);

        // Built directly and brought to the resumed state with setup, so the treatment screen
        // starts from the state the earlier screens left in App.
        ActivityController<TreatmentActivity> screen = Robolectric.buildActivity(TreatmentActivity.class).setup();
        type(screen.get(), R.id.cleansing_note, "Rinsed with saline");
        ((Spinner) screen.get().findViewById(1)).setSelection(4);
        ((Spinner) screen.get().findViewById(2)).setSelection(4);
        // Lets the spinner selection callbacks run before saving, so the debridement key and
        // dressing name asserted below come from these choices.
        idle();
        save(screen);
        // The report and the photo arrive on their own threads, so the test waits until exactly
        // one of each has been received.
        waitFor("report and photo", () -> server.getReports().size() == 1 && server.getUploads().size() == 1);

        JsonObject report = server.getReports().get(0);
        assertEquals("301", at(report, "patient.patientId"));
        assertEquals("Rinsed with saline", at(report, "treatment.cleansing.note"));
        assertEquals("8.1.5", at(report, "treatment.debridement.key"));
        assertEquals("Foam", at(report, "treatment.dressing.name"));
        assertEquals("moderate", at(report, "scores.scoreKey"));
        assertEquals(picture.image, at(report, "picture.image"));
        File upload = server.getUploads().get(0);
        assertEquals(picture.image, upload.getName());
        assertArrayEquals(jpeg, Files.readAllBytes(upload.toPath()));
        JsonObject consultation = server.getPatient("301").getAsJsonArray("consultations").get(0).getAsJsonObject();
        // The server stores the score, the level and the measured size of 10.0 as strings on the
        // consultation, which is why they are compared as text.
        assertEquals("34", at(consultation, "score"));
        assertEquals("6.30.2", at(consultation, "level"));
        assertEquals("10.0", at(consultation, "size"));

        // The photo is deleted in the background only after the upload, so the test waits instead
        // of checking once.
        waitFor("photo removed", () -> !new File(dir, picture.image).exists());
        assertFalse(new File(dir, "wd-tmp.jpg").exists());
        // A successful save resets the shared treatment and picture objects, so the next
        // consultation starts empty.
        assertNull(App.getTreatmentVO().getCleansing().note);
        assertNull(App.getPictureVO().image);
    }

    @Test
    public void unreachableServerKeepsTheTreatmentAndThePhoto() throws Exception {
        openPatient("301");
        measured(10.0);
        photo();
        TreatmentActivity screen = start(TreatmentActivity.class);
        type(screen, R.id.dressing_note, "Change every second day");
        // Stopping the server before the click makes the save request fail.
        server.stop();
        click(screen, R.string.btn_save);
        waitFor("error", () -> screen.getString(R.string.msg_error_failed_save_data).equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the user stays on the treatment screen with the error toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Change every second day", App.getTreatmentVO().getDressing().note);
        // The temporary photo is kept so the consultation can be saved again later.
        assertTrue(new File(dir, "wd-tmp.jpg").isFile());
    }
}
