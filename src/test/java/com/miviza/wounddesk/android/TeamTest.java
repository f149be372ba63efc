package com.miviza.wounddesk.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.ui.TeamActivity;
import com.miviza.wounddesk.android.ui.TeamMemberActivity;

import org.junit.Test;

public class TeamTest extends ListScreenTestBase {

    private static TeamMemberActivity open(String row) throws InterruptedException {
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
        assertFalse(rows(contact).contains("Website"));
        tap(contact, "+41 52 555 03 11");
        assertEquals(Intent.ACTION_DIAL + " +41 52 555 03 11", dialled());
        tab(favre, 2);
        assertEquals("No notes for this team member", text(favre.findViewById(R.id.empty_view)));
    }
}
