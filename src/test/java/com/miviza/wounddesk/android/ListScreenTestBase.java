package com.miviza.wounddesk.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Screens built as lists: reads their rows as the user sees them and taps them. */
public abstract class ListScreenTestBase extends ScreenTestBase {

    @Before
    public void emptyCaches() {
        // App holds patients and team in static lists that outlive a test; emptying them makes
        // each test fetch its own.
        App.setPatientsArray(new ArrayList<>());
        App.setTeamArray(new ArrayList<>());
    }

    /** Starts the list screen and waits until its list has its rows (from the cache or the server). */
    protected static ListView list(Class<? extends Activity> type) throws InterruptedException {
        ListView list = start(type).findViewById(R.id.lv);
        // The adapter is set only once the rows are there, which may happen after a background
        // fetch.
        waitFor(type.getSimpleName() + " rows", () -> list.getAdapter() != null);
        return list;
    }

    /** Selects the screen's action bar tab; returns the list its fragment shows. */
    protected static ListView tab(Activity screen, int index) {
        ActionBar bar = screen.getActionBar();
        bar.selectTab(bar.getTabAt(index));
        // Idling runs the fragment change, so R.id.lv now belongs to the selected tab's fragment.
        idle();
        return screen.findViewById(R.id.lv);
    }

    /** The next screen or outside app the app asked for, not started. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of a view: a TextView's text, or its children's non-empty texts joined by " | ". */
    protected static String text(View v) {
        // A TextView is read whole; only other view groups are walked child by child.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> parts = new ArrayList<>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) parts.add(t);
            }
        }
        return String.join(" | ", parts);
    }

    /** Every row of the list as its adapter makes it; rows without text are left out. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter so that off-screen rows count too, which the
            // ListView's children would miss.
            String t = text(list.getAdapter().getView(i, null, list));
            if (!t.isEmpty()) rows.add(t);
        }
        return rows;
    }

    private static int index(ListView list, String rowText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(rowText)) return i;
        }
        fail("no row with " + rowText + " in " + rows(list));
        // fail throws; this return only meets Java's rule that every path returns.
        return -1;
    }

    /** The first row of the list whose text contains the given text. */
    protected static View row(ListView list, String rowText) {
        return list.getAdapter().getView(index(list, rowText), null, list);
    }

    /** Scrolls to the first row with the given text and taps it: its own click handler, else the list's. */
    protected static View tap(ListView list, String rowText) {
        int i = index(list, rowText);
        // Scrolling the row into the laid-out children lets a real row view be tapped.
        list.setSelection(i);
        idle();
        // Child indexes count from the first visible position.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        // If the row is still not laid out, a fresh adapter view is used instead; its own
        // listener, if any, still fires.
        if (row == null) row = list.getAdapter().getView(i, null, list);
        // A row with its own listener takes the click; only rows without one reach the list's item
        // listener.
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
        idle();
        return row;
    }
}
