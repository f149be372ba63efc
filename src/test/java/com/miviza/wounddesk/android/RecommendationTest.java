/*
 * Runs a consultation from the patient through assessment and result to the recommendation screen.
 * It checks that the list shows, for each assessed item, a heading and the recommendation text
 * taken from that item's string array. With nothing assessed, the list has no adapter and the
 * screen shows the empty label.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miviza.wounddesk.android.ui.AssessmentActivity;
import com.miviza.wounddesk.android.ui.RecommendationActivity;
import com.miviza.wounddesk.android.ui.ResultActivity;
import com.miviza.wounddesk.android.ui.TreatmentActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationTest extends ConsultationTestBase {

    @Test
    public void recommendationsShowTheTextsOfTheAssessedItems() throws Exception {
        openPatient("302");
        measured(12.0);
        AssessmentActivity assessment = start(AssessmentActivity.class);
        // Twelve assessment values in the order assess() takes them; the expected list below has
        // five heading and text pairs.
        assess(assessment, 2, 0, 1, 0, 60, 4, 0, 0, 0, 0, 40, 0);
        click(assessment, R.string.label_next);
        click(next(ResultActivity.class), R.string.label_next);
        RecommendationActivity screen = next(RecommendationActivity.class);

        ListView list = screen.findViewById(R.id.lv);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        // Each adapter view may hold several texts, and they are collected in order across rows.
        for (int i = 0; i < adapter.getCount(); i++) shown.addAll(texts(adapter.getView(i, null, list)));
        Resources res = screen.getResources();
        // Expected texts are read from resources, so the check follows the app's strings rather
        // than fixed wording.
        assertEquals(Arrays.asList(
                "Depth", res.getStringArray(R.array.depth_rec)[2],
                "Undermining", res.getStringArray(R.array.undermining_rec)[1],
                res.getString(R.string.assessment_necrotic_amog), res.getStringArray(R.array.necrotic_among_rec)[4],
                res.getString(R.string.assessment_exudate_type), res.getStringArray(R.array.exudate_type_rec)[4],
                res.getString(R.string.assessment_granulation), res.getStringArray(R.array.granulation_rec)[3]), shown);

        click(screen, R.string.label_next);
        next(TreatmentActivity.class);
    }

    @Test
    public void withNothingAssessedTheListIsEmpty() throws Exception {
        registerAndLogin();
        RecommendationActivity screen = start(RecommendationActivity.class);
        // Started without an assessment, the screen sets no adapter at all.
        assertNull(((ListView) screen.findViewById(R.id.lv)).getAdapter());
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.label_empty)));
    }
}
