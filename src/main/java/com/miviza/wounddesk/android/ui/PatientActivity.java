/*
 * Shows one patient, chosen by the "position" extra as an index into App's patients list, with a
 * header and three action-bar tabs. onCreate checks login, builds the tabs, restores the saved
 * tab, clears treatment data, stores the patient as App's current patient and then fills the
 * header through setHolder. The tab index is kept across recreation under the "tab" key written in
 * onSaveInstanceState. Each header value goes into both a big and a small view. The screen
 * finishes when a LogoutEvent arrives.
 */
package com.miviza.wounddesk.android.ui;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.fragments.PatientAmnamneseFragment;
import com.miviza.wounddesk.android.fragments.PatientConsultationsFragment;
import com.miviza.wounddesk.android.fragments.PatientProfileFragment;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.squareup.otto.Subscribe;

public class PatientActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(PatientActivity.class);

    public PatientVO patientVO;
    public Context ctx;

    public PatientViewHolder holder;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        // App.auth.checkLogin runs before any layout or data work in this screen.
        App.auth.checkLogin();

        setContentView(R.layout.activity_patient);

        ctx = getApplicationContext();

        setupTabs();
        // A saved index can only be selected once the tabs exist, so this follows setupTabs.
        if (savedInstanceState != null && getActionBar() != null)
            getActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tab"));

        // Reset treatment data as we are working on a new treatment
        App.clearTreatmentData();

        // Get the passed position, which is the index of the clicked patient.
        final int position = getIntent().getExtras().getInt("position");
        LOGD(logTag, "-   position: " + position);

        // Load PatientVO via position from the patients array
        patientVO = App.getPatientsArray().get(position);

        // patientVO is set before setHolder, which reads it for every header value.
        App.setPatientVO(patientVO);

        setHolder();
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Container for the header views; every text and image is written to both its big and its
     * small variant.
     */
    static class PatientViewHolder {
        public ImageView bigImage;
        public ImageView smallImage;

        public TextView bigName;
        public TextView smallName;

        public TextView bigGender;
        public TextView smallGender;

        public TextView allergies;

        public ImageView alertIcon;
    }

    private void setHolder() {
        LOGD(logTag, "--- setHolder() ---");

        holder = new PatientViewHolder();
        holder.bigImage = (ImageView) findViewById(R.id.patient_image_big);
        holder.smallImage = (ImageView) findViewById(R.id.patient_image_small);
        holder.bigName = (TextView) findViewById(R.id.patient_name_big);
        holder.smallName = (TextView) findViewById(R.id.patient_name_small);
        holder.bigGender = (TextView) findViewById(R.id.patient_gender_big);
        holder.smallGender = (TextView) findViewById(R.id.patient_gender_small);
        holder.allergies = (TextView) findViewById(R.id.patient_allergies);
        holder.alertIcon = (ImageView) findViewById(R.id.alert_icon);

        String nameString;
        // With an empty or null title the name is the first and last name joined by a space;
        // otherwise the title comes first, again separated by a space.
        if (TextUtils.isEmpty(patientVO.getTitle()))
            nameString = patientVO.getFirstname() + " " + patientVO.getLastname();
        else
            nameString = patientVO.getTitle() + " " + patientVO.getFirstname() + " " + patientVO.getLastname();
        holder.bigName.setText(nameString);
        holder.smallName.setText(nameString);

        String genderString;
        // Only a gender of exactly "F" selects the female label, and every other value gets
        // patient_gender_m; the birth value follows after a comma, as in "<label>, <birth>".
        if (patientVO.getGender().equals("F"))
            genderString = getString(R.string.patient_gender_f);
        else
            genderString = getString(R.string.patient_gender_m);
        genderString += ", " + patientVO.getBirth();

        holder.bigGender.setText(genderString);
        holder.smallGender.setText(genderString);

        String allergies = "";

        StringBuilder stringBuilder = new StringBuilder();
        // Each allergy is followed by a newline, so allergies A and B give "A\nB\n", and no
        // allergies give an empty string.
        for (int i = 0; i < patientVO.allergies.size(); i++) {
            stringBuilder.append(patientVO.allergies.get(i).allergy);
            stringBuilder.append("\n");
        }
        allergies = stringBuilder.toString();

        // The alert icon is hidden here only when the list is empty; this class never makes it
        // visible again.
        if (patientVO.allergies.size() == 0) {
            holder.alertIcon.setVisibility(View.GONE);
        }

        holder.allergies.setText(allergies);

        // Both images load only when an image value exists, showing the empty-profile drawable
        // until the load completes.
        if (patientVO.getImage() != null) {
            App.picasso.with(ctx).load(patientVO.getImage()).placeholder(R.drawable.ic_empty_profileimage).into(holder.bigImage);
            App.picasso.with(ctx).load(patientVO.getImage()).placeholder(R.drawable.ic_empty_profileimage).into(holder.smallImage);
        }
    }

    /**
     * Set action bar to tab navigation
     */
    private void setupTabs() {
        LOGD(logTag, "--- setupTabs() ---");

        final ActionBar actionBar = getActionBar();
        // Without an action bar no tabs are created, and onCreate then skips restoring the saved
        // tab as well.
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Each tab gets its own new fragment and a PatientTabsListener holding this activity
            // and that fragment; adding them as tab01, tab02, tab03 fixes the indices saved under
            // "tab".
            final ActionBar.Tab tab01 = actionBar.newTab().setText(R.string.patient_profile_tab);
            final ActionBar.Tab tab02 = actionBar.newTab().setText(R.string.patient_amnamnese_tab);
            final ActionBar.Tab tab03 = actionBar.newTab().setText(R.string.patient_consultations_tab);
            final PatientProfileFragment fragmentProfile = new PatientProfileFragment();
            final PatientAmnamneseFragment fragmentAmnamnese = new PatientAmnamneseFragment();
            final PatientConsultationsFragment fragmentConsultations = new PatientConsultationsFragment();
            tab01.setTabListener(new PatientTabsListener(this, fragmentProfile));
            tab02.setTabListener(new PatientTabsListener(this, fragmentAmnamnese));
            tab03.setTabListener(new PatientTabsListener(this, fragmentConsultations));
            actionBar.addTab(tab01);
            actionBar.addTab(tab02);
            actionBar.addTab(tab03);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is saved so a recreated screen reopens on the same tab. getActionBar() must
        // not be null here.
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
    }

    /**
     * Opens the vital-parameters screen through App; the View argument is not read.
     */
    public void onAddConsultation(final View v) {
        LOGD(logTag, "--- onAddConsultation() ---");

        App.showActivityVitalParameters(this);
    }

    /**
     * Only logs the click.
     */
    public void reportViewClickHandler(final View v) {
        LOGD(logTag, "--- reportViewClickHandler() ---");
    }
}
