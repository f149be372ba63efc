package com.miviza.wounddesk.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.adapters.PatientsAdapter;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cached patients of a team member as the patients list shows them, or an empty view
 * when the member has none. An empty cache is first filled from the server as the patients screen
 * does. A tap opens the patient by its position in the cached patients list.
 */
public class TeamPatientsFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(TeamPatientsFragment.class);

    private View rootView;
    private TeamVO teamVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.sendScreenView("TeamPatientsFragment");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("TeamPatientsFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_patients, container, false);

        // catch sent bundle data
        Bundle arguments = getActivity().getIntent().getExtras();
        // Index into App.getTeamArray(); missing extras throw, and a changed team list yields
        // another member.
        int position = arguments.getInt("position");
        teamVO = App.getTeamArray().get(position);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Don't reset fragment when going back and forth between tab items.
        setRetainInstance(true);

        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; a reply posted while paused does not reach this fragment.
        App.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getBus().unregister(this);
    }

    public void setAdapter() {
        // An empty cache triggers a request; a filled one is shown without asking the server.
        if (App.getPatientsArray().isEmpty()) {
            getPatientData();
        } else {
            showPatientsList();
        }
    }

    /** Fills the cached patients list as PatientsActivity does; the reply comes on the bus. */
    private void getPatientData() {
        AuthManager.DataHandler dHandler = new AuthManager.DataHandler();
        // The request carries the current access token as its secret.
        dHandler.secret = App.auth.getAccessToken();
        dHandler.tag = AuthManager.GET_PATIENTS_DATA;
        HTTPManager.getData(getActivity(), HTTPManager.GET_PATIENTS_DATA,
                Config.APP_DOMAIN + Config.PATIENTS_URI, new Gson().toJson(dHandler),
                getString(R.string.msg_progress_patient),
                getString(R.string.msg_error_failed_get_data),
                null,
                null,
                null,
                true
        );
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseEvent event) {
        // Any HTTPResponseEvent posted while resumed lands here; its origin is not checked. An OK
        // reply is expected to have filled the cache that showPatientsList reads.
        if (event.responseCode == HTTPResponseEvent.OK) {
            showPatientsList();
        } else {
            showEmptyView();
        }
    }

    private void showPatientsList() {

        ListView listView = (ListView) rootView.findViewById(R.id.lv);

        final List<PatientVO> patients = getPatientsData();
        LogUtils.LOGD(TAG, "-   patients of member: " + patients.size());

        // No matching patient, including when none of the member's ids are cached, shows the empty
        // view.
        if (patients.size() > 0) {
            listView.setTextFilterEnabled(true);
            listView.setAdapter(new PatientsAdapter(getActivity(), R.layout.list_patients_item, patients));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AnalyticsManager.sendEvent("Team", "Click", "PatientSelected");
                    Intent i = new Intent(view.getContext(), PatientActivity.class);
                    // PatientActivity reads the patient by its index in the cached patients list.
                    i.putExtra("position", App.getPatientsArray().indexOf(patients.get(position)));
                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(i, 0);
                }
            });
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.empty_view);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * The cached patients whose ids are in the member's patient list, in the order of the cache.
     */
    List<PatientVO> getPatientsData() {
        // Ids are collected first, so each cached patient is checked once; ids missing from the
        // cache are skipped.
        List<String> ids = new ArrayList<String>();
        for (TeamVO.Patients patient : teamVO.getPatients()) {
            ids.add(patient.getID());
        }

        List<PatientVO> patients = new ArrayList<PatientVO>();
        for (PatientVO patient : App.getPatientsArray()) {
            // A repeated id still adds the patient only once, since the cache is walked, not the
            // ids.
            if (ids.contains(patient.getID())) {
                patients.add(patient);
            }
        }

        return patients;
    }

}
