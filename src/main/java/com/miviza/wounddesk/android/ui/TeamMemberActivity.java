/*
 * Shows one team member: onCreate reads the position extra, takes that entry from the cached
 * App.getTeamArray, builds three action bar tabs and fills the header views. Each tab, for
 * profile, patients and notes, gets its own fragment through a TeamTabsListener. setHolder
 * collects the header views into a TeamMemberHolder and writes the member's name, position,
 * company, department and images, each into a large and a small view. The selected tab index is
 * stored in the saved state under tab.
 */
package com.miviza.wounddesk.android.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.fragments.TeamContactFragment;
import com.miviza.wounddesk.android.fragments.TeamNotesFragment;
import com.miviza.wounddesk.android.fragments.TeamPatientsFragment;
import com.miviza.wounddesk.android.utils.DataUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TeamMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String logTag = LogUtils.makeLogTag(TeamMemberActivity.class);

    /**
     * Public entry from the cached team list, set in onCreate before setHolder reads it.
     */
    public TeamVO teamVO;
    /**
     * Application context used for the Picasso image loads.
     */
    public Context ctx;

    public TeamMemberHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");

        super.onCreate(savedInstanceState);
        App.activeActivity = this;
        App.auth.checkLogin();
        setContentView(R.layout.activity_team_member);
        // The title uses the team screen's label.
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_team));

        ctx = getApplicationContext();

        // Get item position
        // Needs the "position" extra from TeamActivity; without extras, or with an index outside
        // the cached team list, this throws.
        int position = getIntent().getExtras().getInt("position");

        // Build array list from cache
        ArrayList<TeamVO> dataList = App.getTeamArray();
        teamVO = dataList.get(position);        // single team item

        // teamVO must be set before this point; setHolder reads it, while setupTabs only builds
        // the tabs.
        setupTabs();

        setHolder();

    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In tab mode the selected navigation index is 0, 1 or 2 for profile, patients or notes.
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the team item after super has inflated the menu.
        super.hideMenuOption(R.id.menu_team);
        return true;
    }

    /**
     * Required by OnItemClickListener; clicks do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
    }

    /////////////////////////////////////////////////////////////////
    // Team Member Class
    /////////////////////////////////////////////////////////////////

    static class TeamMemberHolder {
        /**
         * Every large view has a small twin that setHolder fills with the same value.
         */
        public ImageView image;
        public ImageView smallImage;
        public TextView name;
        public TextView smallName;
        public TextView function;
        public TextView smallFunction;
        public TextView institutionName;
        public TextView institutionStation;
    }

    /**
     * Fills the member header: it looks up the views and writes the name,
     * position, company, department and image.
     */
    private void setHolder() {

        LogUtils.LOGD(logTag, "--- setHolder() ---");

        // A new holder is built on each call, replacing the previous one.
        holder = new TeamMemberHolder();
        holder.image = (ImageView) findViewById(R.id.team_image);
        holder.smallImage = (ImageView) findViewById(R.id.team_image_small);
        holder.name = (TextView) findViewById(R.id.team_name);
        holder.smallName = (TextView) findViewById(R.id.team_name_small);
        holder.function = (TextView) findViewById(R.id.team_function);
        holder.smallFunction = (TextView) findViewById(R.id.team_function_small);
        holder.institutionName = (TextView) findViewById(R.id.team_institution_name);
        holder.institutionStation = (TextView) findViewById(R.id.team_institution_station);

        // set the data in views

        String memberName;
        // Without a title the name is first and last name; with title Dr, first name A and last
        // name B it reads Dr A B.
        if (TextUtils.isEmpty(teamVO.getTitle()))
            memberName = teamVO.getFirstname() + " " + teamVO.getLastname();
        else
            memberName = teamVO.getTitle() + " " + teamVO.getFirstname() + " " + teamVO.getLastname();

        LogUtils.LOGD(logTag, "-  memberName: " + memberName);
        holder.name.setText(memberName);
        holder.smallName.setText(memberName);

        String memberPosition;

        // A medical number is appended after a comma: position Nurse with number 123 gives Nurse,
        // 123.
        if (TextUtils.isEmpty(teamVO.getMedNumber()))
            memberPosition = teamVO.getPosition();
        else
            memberPosition = teamVO.getPosition() + ", " + teamVO.getMedNumber();

        LogUtils.LOGD(logTag, "-  memberPosition: " + memberPosition);
        holder.function.setText(memberPosition);
        holder.smallFunction.setText(memberPosition);

        // The company goes into the institution name view unchanged.
        holder.institutionName.setText(teamVO.getCompany());

        LogUtils.LOGD(logTag, "-  getCompany: " + teamVO.getCompany());

// Translate Department and Station
        String memberDept = "";

        // For an extern member dept is a code looked up through DataUtils.getCodeString, so dept 5
        // uses key code_5, and a non-null station is appended; otherwise dept is shown as is, with
        // a non-empty station appended.
        if (teamVO.getExtern().equals("true")) {

            if (teamVO.getStation() == null) {
                String dept = DataUtils.getCodeString("code_" + teamVO.getDept());
                memberDept = dept;
            } else {
                String dept = DataUtils.getCodeString("code_" + teamVO.getDept());
                memberDept = dept + ", " + teamVO.getStation();
            }

        } else {

            if (TextUtils.isEmpty(teamVO.getStation())) {
                memberDept = teamVO.getDept();
            } else {
                memberDept = teamVO.getDept() + ", " + teamVO.getStation();
            }
        }

        LogUtils.LOGD(logTag, "-  memberDept: " + memberDept);
        holder.institutionStation.setText(memberDept);

        // Images are loaded only when a URL exists; each view gets its own Picasso request, with
        // the empty profile placeholder shown until loading ends.
        if (teamVO.getImage() != null) {

            Picasso.with(ctx).load(teamVO.getImage())
                    .placeholder(R.drawable.ic_empty_profileimage)
                    .into(holder.image);

            Picasso.with(ctx).load(teamVO.getImage())
                    .placeholder(R.drawable.ic_empty_profileimage)
                    .into(holder.smallImage);
        }
    }

    /**
     * Switches the action bar to tab navigation; adding the first tab selects it, which runs its
     * listener.
     */
    private void setupTabs() {
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab1 = actionBar
                .newTab()
                .setText(getString(R.string.team_member_section_profile));

        ActionBar.Tab tab2 = actionBar
                .newTab()
                .setText(getString(R.string.team_member_section_patients));
        ActionBar.Tab tab3 = actionBar
                .newTab()
                .setText(getString(R.string.team_member_section_notes));

        // One fragment per tab, created once and passed to that tab's listener.
        TeamContactFragment fragmentTab1 = new TeamContactFragment();
        TeamPatientsFragment fragmentTab2 = new TeamPatientsFragment();
        TeamNotesFragment fragmentTab3 = new TeamNotesFragment();

        tab1.setTabListener(new TeamTabsListener(this, fragmentTab1));
        tab2.setTabListener(new TeamTabsListener(this, fragmentTab2));
        tab3.setTabListener(new TeamTabsListener(this, fragmentTab3));

        actionBar.addTab(tab1);
        actionBar.addTab(tab2);
        actionBar.addTab(tab3);
    }

}
