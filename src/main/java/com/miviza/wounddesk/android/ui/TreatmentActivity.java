/*
 * Screen where the clinician records cleansing, debridement and dressing treatment, then sends the
 * whole consultation report. setUIReferences takes the treatments array from App.getTreatmentVO(),
 * and initUIReferences fills three note fields and two spinners from it; entries 0, 1 and 2 are
 * cleansing, debridement and dressing. Note edits are copied into the shared treatment VO on focus
 * change and again in onSaveData, and spinner picks are copied in onItemSelected. onSaveData posts
 * the report, and when onHTTPResponse sees an OK reply to that request it uploads the wound photo,
 * clears the treatment data and returns home.
 */
package com.miviza.wounddesk.android.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.utils.FileUtils;
import com.miviza.wounddesk.android.utils.ImageUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NetworkUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.vo.DataVO;
import com.miviza.wounddesk.android.vo.ReportVO;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * Patient Treatment Activity
 */
public class TreatmentActivity
        extends BaseActivity
        implements AdapterView.OnItemSelectedListener {

    private static final String TAG = LogUtils.makeLogTag(TreatmentActivity.class);

    private ArrayList<TeamVO> teams = null;
    private Gson gson = new Gson();
    /**
     * Names the request in flight, "saveData" or "uploadImage", so onHTTPResponse knows which
     * reply it got; it is set to null after every response.
     */
    private String activeRequest = null;

    private Activity activity;
    private EditText cleansingNoteInput;
    private EditText debridementNoteInput;
    private EditText dressingNoteInput;
    /**
     * Shared array from App.getTreatmentVO(); buildSpinner and onItemSelected write selections
     * into it directly, so setUIReferences must have set it before setAdapters runs.
     */
    private DataVO[] treatments;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        // Registers this screen as the app-wide active activity before the login check and before
        // any layout is set.
        App.activeActivity = this;
        activity = this;

        App.auth.checkLogin();

        setContentView(R.layout.activity_treatment);

        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_treatment));

        AnalyticsManager.sendScreenView("TreatmentActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("TreatmentActivity"));

    }

    @Override
    public void setUIReferences() {
        treatments = App.getTreatmentVO().getTreatments();
    }

    @Override
    public void initUIReferences() {
        setAdapters();
    }

    @Subscribe
    public void onLogoutEvent(final LogoutEvent event) {
        this.finish();
    }

    @Override
    public void onClickHome(View v) {
        this.finish();
    }

    private void setAdapters() {
        LogUtils.LOGD(TAG, "--- setAdapter() ---");

        Resources res = getResources();
        String[] debridementItems = res.getStringArray(R.array.debridement);
        String[] dressingItems = res.getStringArray(R.array.dressing);

        // Notes are prefilled from indices 0, 1 and 2, so the treatment array must hold at least
        // three entries.
        final DataVO[] TREATMENTS = App.getTreatmentVO().getTreatments();

        // cleansing
        cleansingNoteInput = (EditText) findViewById(R.id.cleansing_note);
        cleansingNoteInput.setText(TREATMENTS[0].note);
        cleansingNoteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                String s = ((EditText) v).getText().toString();
                // Only non-empty text is copied, so clearing the field never erases a note already
                // stored in the treatment VO.
                if (!StringUtils.isEmpty(s)) App.getTreatmentVO().getCleansing().note = s;
            }
        });

        // debridement
        Spinner debridementSpinner = (Spinner) findViewById(R.id.spinner_debridement);
        // Position 0 makes this spinner read and write treatments[1].
        buildSpinner(debridementSpinner, debridementItems, 0);

        debridementNoteInput = (EditText) findViewById(R.id.debridement_note);
        debridementNoteInput.setText(TREATMENTS[1].note);
        debridementNoteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                String s = ((EditText) v).getText().toString();
                if (!StringUtils.isEmpty(s)) App.getTreatmentVO().getDebridement().note = s;
            }
        });

        // dressing
        Spinner dressingSpinner = (Spinner) findViewById(R.id.spinner_dressing);
        // Position 1 makes this spinner read and write treatments[2].
        buildSpinner(dressingSpinner, dressingItems, 1);

        dressingNoteInput = (EditText) findViewById(R.id.dressing_note);
        dressingNoteInput.setText(TREATMENTS[2].note);
        dressingNoteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                String s = ((EditText) v).getText().toString();
                if (!StringUtils.isEmpty(s)) App.getTreatmentVO().getDressing().note = s;

                LogUtils.LOGE(TAG, "--- note: " +s);
                LogUtils.LOGE(TAG, "--- data: " + App.getTreatmentVO().getDressing().toString());
            }
        });

    }

    // the spinner's id is the index of its entry in the treatments array
    private void buildSpinner(Spinner spinner, String[] items, int position) {
        LogUtils.LOGD(TAG, "--- buildSpinner(" + position + ") ---");

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_spinner, items);
        adapter.setDropDownViewResource(R.layout.item_dropdown);

        // Shifted by one because treatments[0] is cleansing, which has no spinner; e.g. position 1
        // gives id 2, the dressing entry.
        int id = position + 1;
        // A stored value is the list position chosen earlier, cast back to int; -1 means nothing
        // has been chosen yet.
        int index = (treatments[id].value != -1) ? (int) treatments[id].value : -1;

        spinner.setId(id);
        // The listener is set before the adapter and selection, so the initial selection may also
        // reach onItemSelected and rewrite the stored key and name.
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);
        spinner.setSelection(index);
    }

    /**
     * Moves the temporary wd-tmp.jpg in internal storage to the picture's image name and uploads
     * it with the user's access token. It returns without uploading when there is no network
     * connection or when the renamed file is not a regular file. It is called only after the
     * report save gets an OK reply.
     */
    private void saveImageData() {
        LogUtils.LOGE(TAG, "--- saveImageData() --------------------------------------");

        if (!NetworkUtils.isConnected(this, this, true)) {
            return;
        }

        String filePath = ImageUtils.getInternalPath(App.ctx);
        String TMP_FILE = "wd-tmp.jpg";
        String imageName = App.getPictureVO().image;

        String filePathOld = filePath + "/" + TMP_FILE;
        LogUtils.LOGE(TAG, "-   filePath old: " + filePathOld);

        File f0 = new File(filePathOld);
        LogUtils.LOGE(TAG, "-   old file exist: " + f0.exists());

        // The rename must happen before the existence check, since the check looks for the file
        // under its new name.
        FileUtils.renameFile(TMP_FILE, imageName, filePath);

        filePath += "/" + imageName;
        LogUtils.LOGE(TAG, "-   filePath new: " + filePath);

        // check if source file exists on device
        File file = new File(filePath);
        LogUtils.LOGE(TAG, "-   file exist: " + file.exists());
        if(!file.isFile()) {
            LogUtils.LOGE(TAG, "!!! ERROR: Source file does not exist on device");
            return;
        }

        if (App.getPictureVO().image != null) {
            LogUtils.LOGD(TAG, "-   Image on device: " + App.getPictureVO().image);

            activeRequest = "uploadImage";
            HTTPManager.upload(this, App.config.APP_DOMAIN + Config.IMAGES_URI, file, imageName, HTTPManager.MEDIA_TYPE_JPG,
                    App.auth.getAccessToken(), null, null, null, null, null, false);

        } else {
            LogUtils.LOGE(TAG, "!!! ERROR: App.getPictureVO().image == null");
        }
    }

    /**
     * Copies any non-empty notes into the treatment VO, because a field that still has focus has
     * not yet fired its focus listener. It then stamps the treatment as complete and posts the
     * report that ReportVO builds with the current timestamp and device id. The photo upload waits
     * until the server answers OK to this request.
     */
    public void onSaveData(View v) {
        LogUtils.LOGD(TAG, "--- onSaveData() ---");

        if (!StringUtils.isEmpty(cleansingNoteInput.getText().toString())) {
            App.getTreatmentVO().getCleansing().note = cleansingNoteInput.getText().toString();
        }
        if (!StringUtils.isEmpty(debridementNoteInput.getText().toString())) {
            App.getTreatmentVO().getDebridement().note = debridementNoteInput.getText().toString();
        }
        if (!StringUtils.isEmpty(dressingNoteInput.getText().toString())) {
            App.getTreatmentVO().getDressing().note = dressingNoteInput.getText().toString();
        }
        App.getTreatmentVO().setCompleteTimestamp();

        ReportVO report = new ReportVO();
        report.setTimestamp();
        report.setDeviceId(DeviceID.getID(this));

        String jsonObj = report.getReportData();
        LogUtils.LOGD(TAG, jsonObj);

        // Set before sending so that the reply is matched to the save step in onHTTPResponse.
        activeRequest = "saveData";
        HTTPManager.sendMessage(this,
                HTTPManager.POST_CONSULTATION_DATA,
                App.config.APP_DOMAIN + Config.CONSULTATIONS_SAVE_URI,
                jsonObj,
                getString(R.string.msg_progress_save),
                getString(R.string.msg_error_failed_save_data),
                getString(R.string.msg_success_assessment),
                null, null, true);

        Answers.getInstance().logCustom(new CustomEvent("Consultation")
                .putCustomAttribute("Process", "Finished"));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.LOGD(TAG, "--- onItemSelected => id:" + parent.getId() + ", position: " + position + ", id: " + id);

        // The parent id is the treatments index set in buildSpinner: 1 for debridement, 2 for
        // dressing.
        int pos = parent.getId();
        // The list position is stored as the value, which buildSpinner uses to restore the
        // selection.
        treatments[pos].value = position;

        LogUtils.LOGD(TAG, "--- pos: " + pos);
        LogUtils.LOGD(TAG, "--- item name: " + parent.getItemAtPosition(position).toString());

        if (pos == 1) {
            // The keys array is indexed by the same position as the displayed items, so both
            // arrays must have the same length and order; e.g. picking the third debridement item
            // stores debridement_keys[2] as the key.
            String[] keys = getResources().getStringArray(R.array.debridement_keys);
            treatments[pos].key = keys[position];
            treatments[pos].name = parent.getItemAtPosition(position).toString();
            LogUtils.LOGD(TAG, "--- Debridement key:" + keys[position]);
        } else if (pos == 2) {
            String[] keys = getResources().getStringArray(R.array.dressing_keys);
            treatments[pos].key = keys[position];
            treatments[pos].name = parent.getItemAtPosition(position).toString();
            LogUtils.LOGD(TAG, "--- Dressing key:" + keys[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        LogUtils.LOGD(TAG, "--- onNothingSelected ---");
    }

    @Subscribe
    public void onHTTPResponse(final HTTPResponseEvent event) {
        LogUtils.LOGD(TAG, "--- onHTTPResponse() ---");
        LogUtils.LOGD(TAG, "-   responseCode: " + event.responseCode);
        LogUtils.LOGD(TAG, "-   responseMessage: " + event.responseMessage);
        LogUtils.LOGD(TAG, "-   activeData: " + activeRequest);

        // Replies other than OK are ignored, apart from clearing activeRequest.
        if (event.responseCode == HTTPResponseEvent.OK) {
            switch (activeRequest) {
                case "saveData":
                    LogUtils.LOGE(TAG, "--- saveImageData ---");
                    // The photo is uploaded only after the report save is confirmed; then the
                    // treatment data is cleared and the app returns home.
                    saveImageData();

                    App.clearTreatmentData();
                    goHome(App.ctx);

                    break;

                case "uploadImage":
                    break;
            }
        }

        activeRequest = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu stays empty.
        return true;
    }

}
