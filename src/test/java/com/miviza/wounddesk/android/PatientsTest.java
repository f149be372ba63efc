/*
 * Checks the patient list and the three-tab patient screen against the stub server's patients,
 * comparing rows read as text by the base class helpers. open() taps a patient in a freshly loaded
 * list and returns the screen started for it; tab() switches the tab and returns the list the
 * shown fragment fills. Further tests cover a red level span, placeholders for empty or failed
 * loads, fragments surviving a recreate, the cached list after the server stops, and logout on an
 * unknown session.
 */
package com.miviza.wounddesk.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.fragments.PatientAmnamneseFragment;
import com.miviza.wounddesk.android.fragments.PatientConsultationsFragment;
import com.miviza.wounddesk.android.fragments.PatientProfileFragment;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.ui.PatientsActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PatientsTest extends ListScreenTestBase {

    /** The part of a consultation's level drawn in the highlight red. */
    private static String red(ListView consultations, String rowText) {
        // The level text is a Spanned; only a span in opaque 0xCC red counts. The first one found
        // is returned, or the empty string when there is none.
        Spanned desc = (Spanned) ((TextView) row(consultations, rowText).findViewById(R.id.desc)).getText();
        for (ForegroundColorSpan s : desc.getSpans(0, desc.length(), ForegroundColorSpan.class)) {
            if (s.getForegroundColor() == 0xFFCC0000) return desc.subSequence(desc.getSpanStart(s), desc.getSpanEnd(s)).toString();
        }
        return "";
    }

    private static PatientActivity open(String row) throws InterruptedException {
        // list() waits for the rows, so the tap finds them whether they are cached or fetched.
        tap(list(PatientsActivity.class), row);
        return next(PatientActivity.class);
    }

    @Test
    public void listAndTabsShowTheServersPatients() throws Exception {
        registerAndLogin();
        // Rows read as surname, first name, then sex and birth date, in the server's order.
        assertEquals(asList("Meier Hans | M, 14.06.1941", "Steiner Rosa | F, 02.11.1936",
                "Graf Walter | M, 28.02.1950", "Rossi Elena | F, 09.08.1962"), rows(list(PatientsActivity.class)));

        PatientActivity patient = open("Meier Hans");
        assertEquals("Hans Meier", text(patient.findViewById(R.id.patient_name_big)));
        assertEquals("male, 14.06.1941", text(patient.findViewById(R.id.patient_gender_big)));
        // Each allergy ends with a line break, even when it is the only one.
        assertEquals("Penicillin\n", text(patient.findViewById(R.id.patient_allergies)));
        // Section headers are rows of their own, each followed by its entries; tab 0 is the
        // profile.
        assertEquals("[Address, Limmatquai 40 | 8001 Zurich | Switzerland, Phone, +41 44 555 30 01 | Home, "
                + "E-mail, h.meier@mail.example | Home, Notes, Diabetic, lives alone]", rows(tab(patient, 0)).toString());
        // Tab 1 lists medication, medical history and wound history; open-ended periods end in
        // today.
        assertEquals("[Medication, Metformin 500 mg | 1-0-1 | 01.05.2009 - today, Medical history, "
                + "01.05.2009 - today | Illness: Diabetes, "
                + "03.10.2022 - 17.10.2022 | ICD I70.2: City Hospital Zurich, Vascular surgery, "
                + "Wound history, 01.03.2024 - today | Venous leg ulcer]", rows(tab(patient, 1)).toString());
        ListView consultations = tab(patient, 2);
        // Tab 2 lists the plan of care, then treatments with the newest date first.
        assertEquals("[Plan of care, 13.03.2024 | Offload right heel, dressing change every second day, Treatments, "
                + "10.04.2024 by Anna Keller | Score: 24, Level: Category 1: non-blanchable erythema, "
                + "27.03.2024 by Marc Brunner | Score: 31, Level: Atypical leg ulcer, "
                + "13.03.2024 by Anna Keller | Score: 38, Level: Atypical leg ulcer]", rows(consultations).toString());
    }

    @Test
    public void level6504IsRedAndEmptySectionsShowTheirPlaceholder() throws Exception {
        registerAndLogin();
        ListView consultations = tab(open("Meier Hans"), 2);
        // Only the row with score 31 has its level in red; the level in the score 24 row has no
        // red span.
        assertEquals("Atypical leg ulcer", red(consultations, "Score: 31"));
        assertEquals("", red(consultations, "Score: 24"));

        PatientActivity rossi = open("Rossi Elena");
        assertEquals("female, 09.08.1962", text(rossi.findViewById(R.id.patient_gender_big)));
        assertEquals(View.GONE, rossi.findViewById(R.id.alert_icon).getVisibility());
        tab(rossi, 2);
        // With no consultations, the empty view shows its placeholder title instead.
        assertEquals(View.VISIBLE, rossi.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No consultations yet.", text(rossi.findViewById(R.id.empty_title)));
    }

    @Test
    public void phonesAndEmailsAfterAnEmptyFirstOneAreListed() throws Exception {
        registerAndLogin();
        // The profile lists the second phone and the e-mail even though an empty entry comes
        // before each, as the test's name states.
        assertEquals("[Address, Marktgasse 5 | 8400 Winterthur | Switzerland, Phone, +41 52 555 30 02 | Home, "
                + "+41 78 555 30 02 | Mobile, E-mail, r.steiner@mail.example | Work, Notes, Needs help with mobility]",
                rows(tab(open("Steiner Rosa"), 0)).toString());
    }

    @Test
    public void aRotatedTabBuildsInTheNewScreen() throws Exception {
        registerAndLogin();
        tap(list(PatientsActivity.class), "Meier Hans");
        // Builds the patient screen from the intent the tap asked for, so it shows the same
        // patient, and keeps control of its lifecycle.
        ActivityController<PatientActivity> screen = Robolectric.buildActivity(PatientActivity.class, started()).setup();
        for (int i = 0; i < 3; i++) {
            tab(screen.get(), i);
            // Taken before recreate(); the check below needs this same object to point at the new
            // activity afterwards.
            Fragment shown = screen.get().getFragmentManager().findFragmentById(R.id.fragment_container);
            screen.recreate();
            // Each fragment type keeps its own activity field; any fragment other than these three
            // fails the cast.
            Activity held = shown instanceof PatientProfileFragment ? ((PatientProfileFragment) shown).mActivity
                    : shown instanceof PatientAmnamneseFragment ? ((PatientAmnamneseFragment) shown).mActivity
                    : ((PatientConsultationsFragment) shown).mActivity;
            assertSame(screen.get(), held);
        }
    }

    @Test
    public void cachedListNeedsNoServerAndAFailedFetchShowsThePlaceholder() throws Exception {
        registerAndLogin();
        // The first load fills the cache that emptyCaches clears before each test.
        list(PatientsActivity.class);
        server.stop();
        // With the server stopped, the second screen still shows all four patients from the cache.
        assertEquals(4, rows(list(PatientsActivity.class)).size());

        // An empty cache forces a fetch, which fails against the stopped server.
        App.setPatientsArray(new ArrayList<>());
        PatientsActivity screen = start(PatientsActivity.class);
        waitFor("error", () -> ShadowToast.showedToast("The data could not be loaded."));
        assertTrue(text(screen.findViewById(android.R.id.content)).contains("No entries"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowEndsInTheLoginScreen() throws Exception {
        registerAndLogin();
        // A token the server does not recognise, so the list's fetch ends the session.
        App.getUserVO().setUserToken("expired");
        start(PatientsActivity.class);
        LoginActivity login = next(LoginActivity.class);
        // The logout is marked in the intent's extra, and the logged-in flag is cleared.
        assertEquals("true", login.getIntent().getStringExtra("LOGOUT"));
        assertFalse(PrefUtils.isLoggedin(login));
    }
}
