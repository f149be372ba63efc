/*
 * Checks ScoreVO's wound score. The helper builds an AssessmentVO from twelve DataVOs and puts the
 * wound size into App's shared PictureVO before calling calculateScoreValue. The score is 10 plus
 * the ten directly counted values, where -1 adds nothing, plus band points for necrotic tissue
 * (index 4), granulation (index 10) and size. Level names and keys cover 13–20, 21–30, 31–40 and
 * 41–65, and each calculate call also updates the getters.
 */
package com.miviza.wounddesk.android.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.R;

import org.junit.Test;

/** The wound score of an assessment and its named level. */
public class ScoreVOTest extends AppTest {

    /** Values in the field order depth ... epithelialization, and the wound size in cm². */
    private static int score(ScoreVO score, double size, long... values) {
        // Only the first 12 values are used; fewer would throw.
        DataVO[] d = new DataVO[12];
        for (int i = 0; i < 12; i++) {
            d[i] = new DataVO();
            d[i].value = values[i];
        }
        // The size is read from App's picture, not from the assessment, so it has to be set before
        // the calculation.
        App.getPictureVO().wound_size = size;
        return score.calculateScoreValue(new AssessmentVO(d[0], d[1], d[2], d[3], d[4], d[5], d[6],
                d[7], d[8], d[9], d[10], d[11]));
    }

    /**
     * All values zero except one; for example, withOne(4, 26, 0) gives necrotic 3 points and a
     * total of 16 + 3 = 19.
     */
    private static int withOne(int index, long value, double size) {
        long[] values = new long[12];
        values[index] = value;
        return score(new ScoreVO(), size, values);
    }

    @Test
    public void scoreAddsValuesToTenWithNecroticGranulationAndSizePoints() {
        ScoreVO score = new ScoreVO();
        // others 3+2+4+1+2+3+1+2+4 = 22 (-1 adds nothing), necrotic 30 -> 3, granulation 80 -> 2, size 20 -> 3
        assertEquals(40, score(score, 20.0, 3, 2, 4, 1, 30, 2, 3, 1, 2, -1, 80, 4));
        assertEquals(40, score.getScoreValue());
        assertEquals(3, score.getNecroticAmongValue());
        assertEquals(2, score.getGranulationValue());
        assertTrue(score.getCompleteTimestamp() > 0);
        // all worst answers reach the top of the 13-65 scale
        assertEquals(65, score(score, 100.0, 4, 4, 4, 4, 100, 4, 4, 4, 4, 4, 0, 4));
    }

    @Test
    public void bandPointsAtTheirEdges() {
        // all zero: 10 + necrotic 1 + granulation 5 + size 1
        assertEquals(17, withOne(0, 0, 0));
        // Necrotic points: 0 gives 1, 1–25 give 2, 26–51 give 3, 52–76 give 4, above 76 gives 5;
        // 16 is the base 10, granulation 5 and size 1.
        long[][] necrotic = {{1, 2}, {25, 2}, {26, 3}, {51, 3}, {52, 4}, {76, 4}, {77, 5}};
        for (long[] c : necrotic) {
            assertEquals("necrotic " + c[0], 16 + c[1], withOne(4, c[0], 0));
        }
        // Granulation points go the other way: 0 gives 5, 1–25 give 4, 26–75 give 3, 76–100 give
        // 2, above 100 gives 1; 12 is the base 10, necrotic 1 and size 1.
        long[][] granulation = {{1, 4}, {25, 4}, {26, 3}, {75, 3}, {76, 2}, {100, 2}, {101, 1}};
        for (long[] c : granulation) {
            assertEquals("granulation " + c[0], 12 + c[1], withOne(10, c[0], 0));
        }
        // Each edge value still belongs to the lower band: up to 4 gives 1, up to 16 gives 2, up
        // to 36 gives 3, up to 80 gives 4, above 80 gives 5.
        double[][] size = {{4, 1}, {4.01, 2}, {16, 2}, {16.01, 3}, {36, 3}, {36.01, 4}, {80, 4}, {80.01, 5}};
        for (double[] c : size) {
            assertEquals("size " + c[0], 16 + (int) c[1], withOne(0, 0, c[0]));
        }
    }

    @Test
    public void nameAndKeyAtTheLevelEdges() {
        String[] keys = App.getContext().getResources().getStringArray(R.array.score_level_key_arr);
        int[] names = {R.string.result_score_minimal, R.string.result_score_mild,
                R.string.result_score_moderate, R.string.result_score_critical};
        // Each pair is a score and the index of its expected level; both ends of each level are
        // tested.
        int[][] cases = {{13, 0}, {20, 0}, {21, 1}, {30, 1}, {31, 2}, {40, 2}, {41, 3}, {65, 3}};
        ScoreVO score = new ScoreVO();
        assertFalse(score.isFinished());
        for (int[] c : cases) {
            String name = App.getContext().getString(names[c[1]]);
            assertEquals("name " + c[0], name, score.calculateScoreName(c[0]));
            assertEquals("key " + c[0], keys[c[1]], score.calculateScoreKey(c[0]));
            // The calculate calls also store the name and key, so the getters return the most
            // recent result.
            assertEquals(name, score.getScoreName());
            assertEquals(keys[c[1]], score.getScoreKey());
        }
        // A full calculation with all-zero answers is what marks the score as finished.
        score(score, 0, new long[12]);
        assertTrue(score.isFinished());
    }
}
