/*
 * Picks wound classes on the expandable classification list and checks what ClassificationVO
 * stores, the title the assessment screen builds from it, and the warning when nothing is chosen.
 * It also checks that the stored choice is the only checked row after reopening, collapsing or
 * scrolling. The group and child passed to classify and choose are list positions, and the stored
 * ids and keys follow from them.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.miviza.wounddesk.android.ui.AssessmentActivity;
import com.miviza.wounddesk.android.ui.ClassificationActivity;
import com.miviza.wounddesk.android.vo.ClassificationVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassificationTest extends ConsultationTestBase {

    @Test
    public void chosenWoundClassIsStoredAndNamedOnTheAssessment() throws Exception {
        openPatient("301");
        ClassificationActivity screen = classify(1, 2);
        ClassificationVO vo = App.getClassificationVO();
        // Group 1, child 2 gives main key 6.30 and sub key 6.30.2, and the stored ids are those
        // same two indexes.
        assertEquals("Diabetic foot ulcer", vo.getMainClass().name);
        assertEquals("6.30", vo.getMainClass().key);
        assertEquals(1, vo.getMainClass().id);
        assertEquals("6.30.2", vo.getSubClass().key);
        assertEquals(2, vo.getSubClass().id);
        // Choosing a sub class also sets the completion timestamp.
        assertTrue(vo.getCompleteTimestamp() > 0);

        click(screen, R.string.label_next);
        AssessmentActivity assessment = next(AssessmentActivity.class);
        // The assessment title joins the main and sub class names with a dash.
        assertEquals("Diabetic foot ulcer - Wagner 2: deep ulcer to tendon, capsule or bone",
                text(assessment, R.id.sectionTitle));
    }

    @Test
    public void nextWithoutAChoiceWarnsAndStays() throws Exception {
        registerAndLogin();
        ClassificationActivity screen = start(ClassificationActivity.class);
        click(screen, R.string.label_next);
        idle();
        assertEquals(screen.getString(R.string.class_wound_alert), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the screen stayed open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNewChoiceReplacesTheOldAndIsCheckedWhenTheScreenOpensAgain() throws Exception {
        registerAndLogin();
        ClassificationActivity screen = classify(1, 2);
        // Choosing child 0 of group 2 collapses group 1 and replaces 6.30.2 with 6.50 and 6.50.1.
        RadioButton legUlcer = choose(screen, 2, 0);
        assertFalse(((ExpandableListView) screen.findViewById(R.id.ExpList)).isGroupExpanded(1));
        assertTrue(legUlcer.isChecked());
        assertEquals("6.50", App.getClassificationVO().getMainClass().key);
        assertEquals("6.50.1", App.getClassificationVO().getSubClass().key);

        ClassificationActivity again = start(ClassificationActivity.class);
        idle();
        ExpandableListView list = again.findViewById(R.id.ExpList);
        list.expandGroup(2);
        idle();
        int checked = 0;
        // Only child rows hold an rbChild button; the null check skips group rows. Exactly one
        // visible row, the leg ulcer one, may be checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton b = list.getChildAt(i).findViewById(R.id.rbChild);
            if (b != null && b.isChecked()) {
                checked++;
                assertEquals(legUlcer.getText(), b.getText());
            }
        }
        assertEquals(1, checked);
    }

    /** The texts of the checked rows the list shows. */
    private static List<String> checked(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        // Only the rows that are currently laid out are visited, so the result covers just the
        // visible part of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton b = list.getChildAt(i).findViewById(R.id.rbChild);
            if (b != null && b.isChecked()) out.add(b.getText().toString());
        }
        return out;
    }

    @Test
    public void aNewChoiceStaysTheCheckedOneWhenItsGroupIsClosedAndOpenedAgain() throws Exception {
        registerAndLogin();
        classify(1, 2);
        ClassificationActivity screen = classify(1, 0);
        ExpandableListView list = screen.findViewById(R.id.ExpList);
        // Collapsing and expanding again rebinds the child rows. Afterwards only child 0, the
        // newer choice, may be checked, not child 2 from the earlier one.
        list.collapseGroup(1);
        idle();
        list.expandGroup(1);
        idle();
        assertEquals("6.30.0", App.getClassificationVO().getSubClass().key);
        assertEquals(Collections.singletonList(screen.getResources().getStringArray(R.array.classification_diabetic)[0]),
                checked(list));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi", fontScale = 2.0f)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withLargeTextScrollingTheOpenGroupKeepsTheStoredChoice() throws Exception {
        // A narrow screen and a doubled font make the rows tall, so scrolling 900 px down and back
        // moves rows out of view and rebinds them. The stored child 2 and its single checked row
        // must survive that.
        registerAndLogin();
        classify(1, 2);
        ClassificationActivity screen = start(ClassificationActivity.class);
        idle();
        ExpandableListView list = screen.findViewById(R.id.ExpList);
        list.expandGroup(1);
        idle();
        list.scrollListBy(900);
        idle();
        list.scrollListBy(-900);
        idle();
        assertEquals("6.30.2", App.getClassificationVO().getSubClass().key);
        assertEquals(Collections.singletonList(screen.getResources().getStringArray(R.array.classification_diabetic)[2]),
                checked(list));
    }
}
