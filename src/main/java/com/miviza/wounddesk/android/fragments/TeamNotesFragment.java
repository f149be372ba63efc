/*
 * Shows the notes of one team member, picked from the app's team list by the "position" extra of
 * the hosting activity's intent. onCreateView inflates the layout and looks up the member.
 * onActivityCreated then fills the list with a merge adapter of spacer, section header, notes and
 * spacer, or shows the empty view when the member has no notes.
 */
package com.miviza.wounddesk.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.TeamVO;

/**
 * Shows a team member's notes under a section header, or an empty view when there are none.
 */
public class TeamNotesFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(TeamNotesFragment.class);

    private View rootView;
    private TeamVO teamVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation of the fragment reports one screen view to both analytics services.
        AnalyticsManager.sendScreenView("TeamNotesFragment");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("TeamNotesFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_notes, container, false);

        // catch sent bundle data
        Bundle arguments = getActivity().getIntent().getExtras();
        // The position comes from the activity's intent, not the fragment's arguments. A missing
        // key gives 0, the first member, and an intent without extras makes getExtras return null,
        // so this line throws.
        int position = arguments.getInt("position");
        teamVO = App.getTeamArray().get(position);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Don't reset fragment when going back and forth between tab items.
        setRetainInstance(true);

        // This runs here, after onCreateView, because it needs the rootView and teamVO set there.
        setAdapter();
    }

    public void setAdapter() {

        ListView listView = (ListView) rootView.findViewById(R.id.lv);
        String notes = teamVO.getNotes();
        LogUtils.LOGD(TAG, "-   notes empty: " + TextUtils.isEmpty(notes));

        // Null and empty notes both count as none: the list is left without an adapter and the
        // empty view is made visible.
        if (TextUtils.isEmpty(notes)) {
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.empty_view);
            layout.setVisibility(View.VISIBLE);
            return;
        }

        MergeAdapter merge_adapter = new MergeAdapter();

        // spacer, header, notes, spacer
        merge_adapter.addView(ViewBuilder.buildSpacerView(getActivity(), listView, DisplayConverter.dpToPx(getActivity(), 16)));
        merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), listView, getString(R.string.team_member_section_notes)));
        merge_adapter.addView(ViewBuilder.buildFragmentListNotes(getActivity(), listView, notes));
        // The closing spacer is 24 dp against 16 dp at the top, each converted to pixels for this
        // screen's density.
        merge_adapter.addView(ViewBuilder.buildSpacerView(getActivity(), listView, DisplayConverter.dpToPx(getActivity(), 24)));

        listView.setTextFilterEnabled(true);
        listView.setAdapter(merge_adapter);
    }

}
