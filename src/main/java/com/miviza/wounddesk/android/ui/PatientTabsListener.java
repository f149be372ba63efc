/*
 * Drives the patient screen's action-bar tabs. Each tab owns one fragment, which goes into the
 * fragment container when the tab is selected and is removed when it is unselected. Selecting a
 * tab also sends its label to analytics, shows either the large or the small header, and resets
 * the assessment button text.
 */
package com.miviza.wounddesk.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;


class PatientTabsListener implements ActionBar.TabListener {

    private static final String logTag = LogUtils.makeLogTag(PatientTabsListener.class);

    public final Fragment fragment;
    private final Activity activity;


    public PatientTabsListener(Activity activity, Fragment fragment) {
        LogUtils.LOGD(logTag, "--- PatientTabsListener --");
        this.activity = activity;
        this.fragment = fragment;
    }


    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        LogUtils.LOGD(logTag, "--- onTabReselected() --");
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        LogUtils.LOGD(logTag, "--- onTabSelected --");

        // These views are looked up in the hosting activity on every selection, so the layout must
        // contain headerBig, headerSmall and button_assessment whenever a tab is selected.
        LinearLayout headerBig = (LinearLayout) activity.findViewById(R.id.headerBig);
        LinearLayout headerSmall = (LinearLayout) activity.findViewById(R.id.headerSmall);

        final Button v = (Button) activity.findViewById(R.id.button_assessment);

        final String tabLabel = (String) tab.getText();
        final Resources resources = activity.getResources();

        // Send analytics event
        AnalyticsManager.sendEvent("Patient", "Tab", tabLabel);

        // Labels are compared with the localized resource strings, so the tab text must come from
        // these same strings. A label that matches none of them leaves both headers as they were.
        if (tabLabel.equals(resources.getString(R.string.patient_profile_tab))) {

            headerSmall.setVisibility(View.GONE);
            headerBig.setVisibility(View.VISIBLE);
        }
        else if (tabLabel.equals(resources.getString(R.string.patient_amnamnese_tab))) {

            headerSmall.setVisibility(View.VISIBLE);
            headerBig.setVisibility(View.GONE);
        }
        else if (tabLabel.equals(resources.getString(R.string.patient_consultations_tab))) {

            headerSmall.setVisibility(View.VISIBLE);
            headerBig.setVisibility(View.GONE);
        }

        v.setText(R.string.btn_new_assessment);

        // This only adds the replace to the transaction the ActionBar supplies, and the ActionBar
        // commits it.
        ft.replace(R.id.fragment_container, fragment);
    }


    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        LogUtils.LOGD(logTag, "--- onTabUnselected --");

        ft.remove(fragment);
    }

}
