/*
 * Tests the team screens against the server's team data. It covers the list rows, a member's
 * contact, patients and notes tabs, and dialling from the call button and from phone rows. It also
 * checks that the contact fragment builds in the new screen after recreation, and that the share
 * adapter shows the right check in recycled rows. open taps the team_item view of the row found by
 * its text and waits for TeamMemberActivity. dialled reads the next started intent as its action,
 * a space and the scheme-specific part of its data URI.
 */
package com.miviza.wounddesk.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.adapters.ShareAdapter;
import com.miviza.wounddesk.android.fragments.TeamContactFragment;
import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.ui.TeamActivity;
import com.miviza.wounddesk.android.ui.TeamMemberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TeamTest extends ListScreenTestBase {

    private static TeamMemberActivity open(String row) throws InterruptedException {
        // The click goes to the row's team_item view, because the same row also holds a
        // call_button that dials instead.
        row(list(TeamActivity.class), row).findViewById(R.id.team_item).performClick();
        return next(TeamMemberActivity.class);
    }

    private static String dialled() {
        Intent dial = started();
        return dial.getAction() + " " + dial.getData().getSchemeSpecificPart();
    }

    @Test
    public void listAndTabsShowTheServersTeam() throws Exception {
        registerAndLogin();
        // Each expected row lists its texts separated by " | ", so a team row reads name,
        // organisation and the call button's label.
        assertEquals(asList("Keller Anna | Lakeside Clinic | Call", "Dr. Brunner Marc | Lakeside Clinic | Call",
                "Favre Lucie | Lakeside Clinic | Call"), rows(list(TeamActivity.class)));

        TeamMemberActivity member = open("Brunner Marc");
        assertEquals("Dr. Marc Brunner | Dermatologist, GLN 7601000123456 | Lakeside Clinic | Internal medicine, Outpatients",
                text(member.findViewById(R.id.headerBig)));
        assertEquals("[Address, Seestrasse 12 | 8002 Zurich | Switzerland, Phone, +41 44 555 02 40 | Work, "
                + "E-mail, m.brunner@lakeside-clinic.example | Work, marc.brunner@mail.example | Home, "
                + "Website, https://lakeside-clinic.example/dermatology | Work]", rows(tab(member, 0)).toString());
        // the patients list was never opened: the tab loads the patients itself
        ListView patients = tab(member, 1);
        // The patients tab loads its data over the network, so its adapter is awaited before rows
        // are read; tapping a patient then opens PatientActivity showing that patient's name.
        waitFor("member's patients", () -> patients.getAdapter() != null);
        assertEquals(asList("Meier Hans | M, 14.06.1941", "Rossi Elena | F, 09.08.1962"), rows(patients));
        assertEquals(asList("Notes", "Consultations Tuesday and Thursday"), rows(tab(member, 2)));
        tap(tab(member, 1), "Rossi Elena");
        assertEquals("Elena Rossi", ((TextView) next(PatientActivity.class).findViewById(R.id.patient_name_big)).getText());
    }

    @Test
    public void callButtonAndPhoneRowsDialAndEmptyNotesSaySo() throws Exception {
        registerAndLogin();
        row(list(TeamActivity.class), "Keller Anna").findViewById(R.id.call_button).performClick();
        assertEquals(Intent.ACTION_DIAL + " +41 79 555 01 21", dialled());

        TeamMemberActivity favre = open("Favre Lucie");
        ListView contact = tab(favre, 0);
        // This member has neither website nor e-mail, so those section headers must be absent;
        // tapping the phone row dials its number.
        assertFalse(rows(contact).contains("Website"));
        assertFalse(rows(contact).contains("E-mail"));
        tap(contact, "+41 52 555 03 11");
        assertEquals(Intent.ACTION_DIAL + " +41 52 555 03 11", dialled());
        // Opening the notes tab for a member without notes shows the empty view's message instead
        // of rows.
        tab(favre, 2);
        assertEquals("No notes for this team member", text(favre.findViewById(R.id.empty_view)));
    }

    @Test
    public void aRotatedContactTabBuildsInTheNewScreen() throws Exception {
        registerAndLogin();
        row(list(TeamActivity.class), "Brunner Marc").findViewById(R.id.team_item).performClick();
        // The started intent goes into a controller built here rather than through next(), because
        // the test needs the controller to call recreate() later.
        ActivityController<TeamMemberActivity> screen = Robolectric.buildActivity(TeamMemberActivity.class, started()).setup();
        TeamContactFragment shown = (TeamContactFragment) screen.get().getFragmentManager().findFragmentById(R.id.fragment_container);
        // the Activity the retained fragment builds its rows with in the new screen, before that
        // screen's own first tab replaces it
        Activity[] built = new Activity[2];
        // Fragment callbacks are registered per FragmentManager, so the activity callback below
        // adds them to each activity before it is created; that way they catch the fragment as it
        // attaches to the rebuilt screen.
        FragmentManager.FragmentLifecycleCallbacks rebuilt = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f == shown) { built[0] = f.getActivity(); built[1] = shown.mActivity; }
            }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity a, Bundle state) { a.getFragmentManager().registerFragmentLifecycleCallbacks(rebuilt, false); }
            @Override public void onActivityCreated(Activity a, Bundle state) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        // recreate() destroys and rebuilds the activity; the fragment must then refer to the new
        // screen through both getActivity() and its mActivity field.
        screen.recreate();
        assertSame(screen.get(), built[0]);
        assertSame(built[0], built[1]);
    }

    @Test
    public void shareRowsShowTheCheckOfTheirOwnContact() throws Exception {
        registerAndLogin();
        ListView team = list(TeamActivity.class);
        // The adapter gets the app's shared team array, so a checkbox click sets selected on the
        // team member object itself.
        ShareAdapter share = new ShareAdapter(team.getContext(), R.layout.dialog_contact_item, App.getTeamArray());
        View row = share.getView(0, null, team);
        CheckBox check = row.findViewById(R.id.cb);
        check.performClick();
        assertTrue(App.getTeamArray().get(0).selected);
        // Rebinding the same row view to position 1 must show that member's own unchecked state,
        // and binding it back to 0 restores the check, so a recycled view never keeps another
        // member's check.
        share.getView(1, row, team);
        assertFalse(check.isChecked());
        share.getView(0, row, team);
        assertTrue(check.isChecked());
    }
}
