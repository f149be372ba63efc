/*
 * Drives a consultation through the classification, assessment and result screens, then checks the
 * stored assessment keys, the score and its band, and the score and wound size history graphs.
 * Patients 301, 303 and 304 come from the loaded list and have different earlier consultations,
 * and measured sets the size that the result screen scores. Graph values are read from the
 * GraphView drawn last in each holder, through reflection on its series field and its getValues
 * method.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;
import com.miviza.wounddesk.android.ui.AssessmentActivity;
import com.miviza.wounddesk.android.ui.ResultActivity;
import com.miviza.wounddesk.android.vo.DataVO;
import com.miviza.wounddesk.android.vo.PatientVO;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class AssessmentTest extends ConsultationTestBase {

    /** The y values of the graph the result screen put into the holder; a null point fails, as GraphView's drawing does. */
    private static double[] graph(Activity screen, int holderId) throws Exception {
        ViewGroup holder = screen.findViewById(holderId);
        Field series = GraphView.class.getDeclaredField("series");
        series.setAccessible(true);
        // The graph is taken as the holder's last child and its first series, so this helper
        // depends on GraphView's private field and method names.
        Object first = ((List<?>) series.get(holder.getChildAt(holder.getChildCount() - 1))).get(0);
        Method values = first.getClass().getDeclaredMethod("getValues");
        values.setAccessible(true);
        // Only the y values are returned; the x positions are not checked.
        return Arrays.stream((GraphView.GraphViewData[]) values.invoke(first)).mapToDouble(d -> d.valueY).toArray();
    }

    @Test
    public void assessedWoundGetsItsScoreShownWithThePatientsHistory() throws Exception {
        openPatient("301");
        measured(10.0);
        click(classify(1, 2), R.string.label_next);
        AssessmentActivity screen = next(AssessmentActivity.class);
        // The inputs fill slots 0 to 11, with percents 60 at slot 4 and 20 at slot 10 and spinner
        // positions everywhere else. Each key is 7.<slot+1>.<band>: spinner position 2 at slot 0
        // gives 7.1.3, 60% necrotic falls in band 4, and 20% granulation also falls in band 4.
        assess(screen, 2, 1, 0, 3, 60, 1, 2, 0, 1, 0, 20, 4);
        assertArrayEquals(new String[] {"7.1.3", "7.2.2", "7.3.1", "7.4.4", "7.5.4", "7.6.2", "7.7.3", "7.8.1",
                "7.9.2", "7.10.1", "7.11.4", "7.12.5"}, App.getAssessmentVO().getAssessmentKeys());
        assertEquals("Full-thickness skin loss", App.getAssessmentVO().getAssessments()[0].name);
        assertEquals("60%", text(screen, R.id.unit_nec_among));

        click(screen, R.string.label_next);
        ResultActivity result = next(ResultActivity.class);
        // 10 + spinner positions 14 + necrotic 60% 4 + granulation 20% 4 + size 10 cm2 2
        assertEquals("34 / 65", text(result, R.id.scoreValue));
        assertEquals("Moderate", text(result, R.id.scoreName));
        assertEquals("10.0 cm\u00B2", text(result, R.id.woundSize));
        assertEquals("Scores: 13.03.2024 - today", text(result, R.id.scoreGraphTitle));
        // The leading 13 and 65 also appear for patient 304, who has no history, so they are not
        // earlier scores. Between them and today's 34 come this patient's earlier scores.
        assertArrayEquals(new double[] {13, 65, 38, 31, 24, 34}, graph(result, R.id.scoreGraph), 0);
        // The size graph lists the earlier wound sizes followed by today's 10.0.
        assertArrayEquals(new double[] {12.1, 9.4, 6.8, 10.0}, graph(result, R.id.woundSizeGraph), 0);
        assertEquals(34, App.getScoreVO().getScoreValue());
        assertEquals("moderate", App.getScoreVO().getScoreKey());
    }

    @Test
    public void slidersStoreTheirKeyBandAndInputsComeBackOnReopen() throws Exception {
        registerAndLogin();
        AssessmentActivity screen = start(AssessmentActivity.class);
        DataVO[] stored = App.getAssessmentVO().getAssessments();
        assertEquals("Undefined", text(screen, R.id.sectionTitle));
        assertEquals("100%", text(screen, R.id.unit_granu));
        // Before any input, the granulation slot holds 100 with no key. A key is set only when its
        // slider stops tracking.
        assertEquals(100, stored[10].value);
        assertNull(stored[10].key);
        // Each case is {slot, percent, band}. Necrotic at slot 4 rises with the percent: 0 to 24
        // is band 2, 25 to 50 band 3, 51 to 75 band 4, and 76 up band 5. Granulation at slot 10
        // runs the other way: 100 is band 1, 75 to 99 band 2, 25 to 74 band 3, 1 to 24 band 4, and
        // 0 band 5. Both sides of every band edge are tried.
        int[][] cases = {{4, 0, 2}, {4, 24, 2}, {4, 25, 3}, {4, 50, 3}, {4, 51, 4}, {4, 75, 4}, {4, 76, 5},
                {10, 100, 1}, {10, 99, 2}, {10, 75, 2}, {10, 74, 3}, {10, 25, 3}, {10, 24, 4}, {10, 1, 4}, {10, 0, 5}};
        for (int[] c : cases) {
            // Only the slot under test gets the percent. assess walks from slot 0 up to the
            // array's length, so every earlier slot is set to 0 along the way.
            int[] inputs = new int[c[0] + 1];
            inputs[c[0]] = c[1];
            assess(screen, inputs);
            // The array fetched before the loop shows each new value, so the inputs update it in
            // place rather than replacing it.
            assertEquals(c[1] + "%", c[1], stored[c[0]].value);
            assertEquals(c[1] + "%", (c[0] == 4 ? "7.5." : "7.11.") + c[2], stored[c[0]].key);
        }
        assess(screen, 4, 3, 2, 1, 30, 4, 3, 2, 1, 0, 40, 1);
        String[] keys = App.getAssessmentVO().getAssessmentKeys();
        // Reopening must restore spinner position 3 at slot 1, 30% at slot 4 and the 40%
        // granulation label without changing the keys. idle lets the restore run.
        AssessmentActivity again = start(AssessmentActivity.class);
        idle();
        assertEquals(3, ((Spinner) again.findViewById(1)).getSelectedItemPosition());
        assertEquals(30, ((SeekBar) again.findViewById(4)).getProgress());
        assertEquals("40%", text(again, R.id.unit_granu));
        assertArrayEquals(keys, App.getAssessmentVO().getAssessmentKeys());

        // Eleven zeros set every spinner to position 0 and both sliders to 0. A third screen then
        // shows 0% granulation, and its key moves to band 5.
        assess(again, new int[11]);
        AssessmentActivity third = start(AssessmentActivity.class);
        assertEquals("0%", text(third, R.id.unit_granu));
        assertEquals(0, stored[10].value);
        assertEquals("7.11.5", stored[10].key);
    }

    @Test
    public void resultKeepsThePatientsHistoryInOrderAcrossVisits() throws Exception {
        openPatient("301");
        measured(3.46);
        // Opening the result screen twice must not add today's values twice, so both passes expect
        // the same six scores and four sizes.
        for (int visit = 0; visit < 2; visit++) {
            ResultActivity result = start(ResultActivity.class);
            assertEquals("Scores: 13.03.2024 - today", text(result, R.id.scoreGraphTitle));
            // nothing assessed: 10 + necrotic 1 + granulation 5 + size 1
            assertArrayEquals(new double[] {13, 65, 38, 31, 24, 17}, graph(result, R.id.scoreGraph), 0);
            // The measured 3.46 is drawn as 3.5, rounded to one decimal.
            assertArrayEquals(new double[] {12.1, 9.4, 6.8, 3.5}, graph(result, R.id.woundSizeGraph), 0);
        }
        List<PatientVO.Consultations> own = App.getPatientVO().getConsultations();
        // The patient's own consultations keep their order after the visits, with 5003 first and
        // 5001 third.
        assertEquals("5003", own.get(0).id);
        assertEquals("5001", own.get(2).id);
    }

    @Test
    public void earlierConsultationWithoutSizeHasItsScoreButNoBar() throws Exception {
        openPatient("303");
        measured(3.46);
        ResultActivity result = start(ResultActivity.class);
        // Patient 303 has one more score than sizes: an earlier consultation without a size still
        // adds its score of 21 but no size point.
        assertArrayEquals(new double[] {13, 65, 21, 19, 17}, graph(result, R.id.scoreGraph), 0);
        assertArrayEquals(new double[] {3.2, 3.5}, graph(result, R.id.woundSizeGraph), 0);
    }

    @Test
    public void resultWithoutHistoryShowsOnlyTheNewValues() throws Exception {
        openPatient("304");
        measured(40.0);
        ResultActivity result = start(ResultActivity.class);
        assertEquals("Scores: today", text(result, R.id.scoreGraphTitle));
        assertEquals("Minimal", text(result, R.id.scoreName));
        // The score of 20 is the untouched-input base of 16 (10, necrotic 1, granulation 5) plus 4
        // for 40 cm², and that total is named Minimal.
        assertArrayEquals(new double[] {13, 65, 20}, graph(result, R.id.scoreGraph), 0);
        assertArrayEquals(new double[] {40}, graph(result, R.id.woundSizeGraph), 0);
    }
}
