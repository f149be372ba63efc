/*
 * Shows the patient list in a ListView. It uses the app-wide patient array in App when that array
 * already has entries, and otherwise requests the data from the backend. The request body is a
 * Gson-serialized AuthManager.DataHandler that carries the access token and the GET_PATIENTS_DATA
 * tag. An HTTPResponseEvent delivered through Otto is handled by onHTTPResponse, which on HTTP 200
 * rebuilds the list from the same App array. Any outcome with nothing to show inflates a ViewStub
 * placeholder, at most once per activity instance.
 */
package com.miviza.wounddesk.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.adapters.PatientsAdapter;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PatientsActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(PatientsActivity.class);
    /**
     * One Gson instance serializes the request body in getPatientData.
     */
    private Gson gson = new Gson();
    private ListView patientsList;
    /**
     * Stays null until the first call to showEmptyView, which stores the stub and inflates it; the
     * non-null value then blocks a second inflation.
     */
    private ViewStub emptyView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        App.activeActivity = this;
        App.auth.checkLogin();
        setContentView(R.layout.activity_patients);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_patients));
        AnalyticsManager.sendScreenView("PatientsActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("PatientsActivity"));
    }

    @Override
    public void setUIReferences() {
        // Must run before initUIReferences, which dereferences patientsList.
        patientsList = (ListView) findViewById(R.id.lv);
    }

    @Override
    public void initUIReferences() {
        patientsList.setTextFilterEnabled(true);
        patientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                AnalyticsManager.sendEvent("Patients", "Click", "PatientSelected");
                Intent i = new Intent(view.getContext(), PatientActivity.class);
                i.putExtra("position", position);
                startActivityForResult(i, 0);
            }
        });
        // Loading starts only after the click listener is attached, so either data path fills a
        // list that is already wired up.
        loadPatients();
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the menu entry with id menu_patients from the menu built by the base class.
        super.hideMenuOption(R.id.menu_patients);
        return true;
    }

    private void loadPatients() {
        // A non-empty App array counts as a valid cache and is never refreshed here. Only an empty
        // array triggers a network request.
        if (App.getPatientsArray().size() > 0) {
            LogUtils.LOGD(logTag, "-   Get Patient data from cache");
            this.showPatientsList();
        } else {
            LogUtils.LOGD(logTag, "-   Get Patient data from server");
            this.getPatientData();
        }
    }

    /** Shows the cached patient list */
    private void showPatientsList() {
        // Reads App.getPatientsArray() at call time, so the list shows whatever the shared array
        // holds at that moment. If the array is still empty, the count check below inflates the
        // placeholder.
        ArrayList<PatientVO> patientList = App.getPatientsArray();
        PatientsAdapter adapter = new PatientsAdapter(this, R.layout.list_patients_item, patientList);
        // Assign adapter to ListView
        patientsList.setAdapter(adapter);

        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the stored reference keeps repeated calls, from
        // the list check, the catch block or a failed response, from inflating again.
        if (emptyView == null) {
            emptyView = (ViewStub) findViewById(R.id.empty);
            emptyView.inflate();
        }
    }

    /**
     * Retrieve the data from the Backend
     */
    public void getPatientData() {
        LogUtils.LOGD(logTag, "--- retrievePatients() => PATIENTS ARRAY EMPTY ---");
        // The access token and tag are copied into the handler, and Gson turns it into the JSON
        // string sent as the request data.
        AuthManager.DataHandler dHandler = new AuthManager.DataHandler();
        dHandler.secret = App.auth.getAccessToken();
        dHandler.tag = AuthManager.GET_PATIENTS_DATA;
        final String data = gson.toJson(dHandler);
        LogUtils.LOGD(logTag, "-   Send JSON for tag: " + dHandler.tag);

        try {
            // never taken
            if (false) {
                throw (IOException) null;
            }
            // Posts to Config.APP_DOMAIN + Config.PATIENTS_URI. The two resource strings are the
            // progress text and the failure text passed to HTTPManager.
            HTTPManager.getData(this, HTTPManager.GET_PATIENTS_DATA,
                    Config.APP_DOMAIN + Config.PATIENTS_URI, data,
                    getString(R.string.msg_progress_patient),
                    getString(R.string.msg_error_failed_get_data),
                    null,
                    null,
                    null,
                    true
            );
        } catch (IOException e) {
            // An IOException is logged, reported to CrashManager, and leaves the screen showing
            // the placeholder.
            LogUtils.LOGD(logTag, "!!! Error IOException: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
            showEmptyView();
        }
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseEvent event) {
        LogUtils.LOGD(logTag, "--- onHTTPResponse() ---");
        LogUtils.LOGD(logTag, "-   responseCode: " + event.responseCode);
        LogUtils.LOGD(logTag, "-   responseMessage: " + event.responseMessage);
        // Only HTTP 200 rebuilds the list. Every other code, such as 401 or 500, shows the
        // placeholder.
        if (event.responseCode == HttpURLConnection.HTTP_OK) {
            showPatientsList();
        } else {
            showEmptyView();
        }
    }
}
