/*
 * Applies the same tab pattern to the team member screen. The selected tab's fragment replaces the
 * container content and is removed on unselection. The tab label is sent to analytics and decides
 * which header is visible. Unlike the patient tabs, reselection does nothing and no button is
 * changed.
 */
package com.miviza.wounddesk.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;


class TeamTabsListener implements ActionBar.TabListener {

    public final Fragment fragment;
    private final Activity activity;


    public TeamTabsListener(Activity activity, Fragment fragment) {

        this.activity = activity;
        this.fragment = fragment;
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        LinearLayout headerBig = (LinearLayout) activity.findViewById(R.id.headerBig);
        LinearLayout headerSmall = (LinearLayout) activity.findViewById(R.id.headerSmall);

        final String tabLabel = (String) tab.getText();

        // Send analytics event
        AnalyticsManager.sendEvent("Team", "Tab", tabLabel);

        final Resources resources = activity.getResources();

        // The profile tab shows the large header, and the patients and notes tabs show the small
        // one. A label equal to none of these strings changes neither header.
        if (tabLabel.equals(resources.getString(R.string.team_member_section_profile))) {

            headerSmall.setVisibility(View.GONE);
            headerBig.setVisibility(View.VISIBLE);
        }
        else if (tabLabel.equals(resources.getString(R.string.team_member_section_patients))) {

            headerSmall.setVisibility(View.VISIBLE);
            headerBig.setVisibility(View.GONE);
        }
        else if (tabLabel.equals(resources.getString(R.string.team_member_section_notes))) {

            headerSmall.setVisibility(View.VISIBLE);
            headerBig.setVisibility(View.GONE);
        }

        ft.replace(R.id.fragment_container, fragment);
    }


    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        ft.remove(fragment);
    }


    /**
     * Reselecting leaves the current fragment in place, because no replace or remove is added to
     * the transaction.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
