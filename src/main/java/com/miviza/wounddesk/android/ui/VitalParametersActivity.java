/*
 * Screen for entering seven vital parameters, from systolic pressure to weight, as the first step
 * of a consultation. setContent fills seven label, input and unit rows from resource arrays and
 * the shared vital VO, and renumbers each input to its index 0 to 6. That index then picks the
 * validator when an input loses focus and the VO field that saveData writes. onNextScreen saves
 * the values, then opens the camera if camera and storage permissions are held and asks for them
 * otherwise, with request code 10 tying the request to onRequestPermissionsResult.
 */
package com.miviza.wounddesk.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.ValidateManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NumberUtils;
import com.miviza.wounddesk.android.vo.DataVO;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Vital Parameters Activity
 */
public class VitalParametersActivity
        extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(VitalParametersActivity.class);

    private Dialog dialog;
    /**
     * Maps each row index to the id given to its input, which is the index itself.
     */
    private Map<Integer, Integer> inputIds;

    /**
     * Order matters: onRequestPermissionsResult checks only the first result, which is CAMERA.
     */
    private static String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ListView listView;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        // Registers this screen as the app-wide active activity and checks the login before any
        // layout is set.
        App.activeActivity = this;
        App.auth.checkLogin();

        setContentView(R.layout.activity_vital_parameters);

        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_patient));

        setContent();

        AnalyticsManager.sendScreenView("VitalParameterActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("VitalParameterActivity"));
        // Marks the start of a consultation in analytics; TreatmentActivity logs the matching
        // "Finished" event.
        Answers.getInstance().logCustom(new CustomEvent("Consultation")
                .putCustomAttribute("Process", "Started"));
    }

    @Subscribe
    public void onLogoutEvent(final LogoutEvent event) {
        LogUtils.LOGD(TAG, "--- onLogoutEvent() ---");
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.LOGD(TAG, "--- onSaveInstanceState() ---");
        // Any progress dialog is closed whenever the activity saves its state, for example on
        // rotation or when it goes to the background.
        DialogManager.closeProgressDialog();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // A dialog left open is dismissed whenever the screen pauses.
        if (dialog != null) dialog.dismiss();
        super.onPause();
    }

    @Override
    public void onClickHome(final View v) {
        this.finish();
    }

    @SuppressLint("ResourceType")
    public void setContent() {
        LogUtils.LOGD(TAG, "--- setAdapter() ---");

        inputIds = new HashMap<>();

        ((TextView) findViewById(R.id.header_text)).setText(getString(R.string.vital_section_params));

        // Both arrays and the VO data array are read at indices 0 to 6, so each must hold at least
        // seven entries; the TypedArrays are recycled once all rows are built.
        TypedArray params = getResources().obtainTypedArray(R.array.vital_params);
        TypedArray units = getResources().obtainTypedArray(R.array.vital_units);

        long[] dataArray = App.getVitalVO().getVitalData();
        // Every row limits its input to 4 characters, so at most a value such as 9999 can be
        // typed.
        buildInputView(0, R.id.param1, (String) params.getText(0), R.id.input1, dataArray[0], R.id.unit1, (String) units.getText(0), 4);
        buildInputView(1, R.id.param2, (String) params.getText(1), R.id.input2, dataArray[1], R.id.unit2, (String) units.getText(1), 4);
        buildInputView(2, R.id.param3, (String) params.getText(2), R.id.input3, dataArray[2], R.id.unit3, (String) units.getText(2), 4);
        buildInputView(3, R.id.param4, (String) params.getText(3), R.id.input4, dataArray[3], R.id.unit4, (String) units.getText(3), 4);
        buildInputView(4, R.id.param5, (String) params.getText(4), R.id.input5, dataArray[4], R.id.unit5, (String) units.getText(4), 4);
        buildInputView(5, R.id.param6, (String) params.getText(5), R.id.input6, dataArray[5], R.id.unit6, (String) units.getText(5), 4);
        buildInputView(6, R.id.param7, (String) params.getText(6), R.id.input7, dataArray[6], R.id.unit7, (String) units.getText(6), 4);
        params.recycle();
        units.recycle();

    }

    /**
     * Sets up one row: the label text, an input prefilled from the stored value, and the unit
     * text. A stored 0 is shown as an empty field, so 0 and no entry look the same; e.g. a stored
     * pulse of 72 shows "72".
     */
    private void buildInputView(final int index, int labelId, String label, int inputId, long value, int unitId, String unit, int length) {
        LogUtils.LOGD(TAG, "--- buildInputView() ---");

        // text
        TextView labelView = (TextView) findViewById(labelId);
        labelView.setText(label);

        // input
        EditText input = (EditText) findViewById(inputId);
        // Each input's view id is replaced by its index 0 to 6; validateInput switches on this
        // id, and saveData finds the input again through inputIds.
        input.setId(index);
        input.setText(value == 0 ? "" : String.valueOf(value));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                LogUtils.LOGD(TAG, "--- Input hasFocus (" + index + "): " + hasFocus);
                // Validation runs only when focus leaves the field, not on each keystroke.
                if (!hasFocus) validateInput(v);
            }
        });
        // Records the row so that saveData can find its input by index.
        inputIds.put(index, index);

        // unit
        TextView unitView = (TextView) findViewById(unitId);
        unitView.setText(unit);
    }

    /**
     * Empty fields are skipped; otherwise the input's id, its row index, picks the validator in
     * the same order as the rows and as saveData, e.g. id 2 is pulse.
     */
    private void validateInput(final View v) {
        LogUtils.LOGE(TAG, "--- validateInput() ---");

        EditText editText = (EditText) v;
        String value = editText.getText().toString();
        if (value.length() > 0) {

            switch (editText.getId()) {
                case 0:
                    LogUtils.LOGE(TAG, "-   validateSystolic");
                    ValidateManager.validateSystolic(this, value);
                    break;
                case 1:
                    LogUtils.LOGE(TAG, "-   validateDiastolic");
                    ValidateManager.validateDiastolic(this, value);
                    break;
                case 2:
                    LogUtils.LOGE(TAG, "-   validatePulse");
                    ValidateManager.validatePulse(this, value);
                    break;
                case 3:
                    LogUtils.LOGE(TAG, "-   validateRespiratory");
                    ValidateManager.validateRespiratory(this, value);
                    break;
                case 4:
                    LogUtils.LOGE(TAG, "-   validateGlycemie");
                    ValidateManager.validateGlycemie(this, value);
                    break;
                case 5:
                    LogUtils.LOGE(TAG, "-   validateTemperature");
                    ValidateManager.validateTemperature(this, value);
                    break;
                case 6:
                    LogUtils.LOGE(TAG, "-   validateWeight");
                    ValidateManager.validateWeight(this, value);
                    break;
            }

        }
    }

    /**
     * Values are saved before any permission prompt or camera start, so they are stored even if
     * the user then denies the permissions.
     */
    public void onNextScreen(View v) {
        LogUtils.LOGD(TAG, "--- onNextScreen() ---");

        // Any open dialog is dismissed and its reference dropped before leaving the screen.
        if (dialog != null) dialog.dismiss();
        dialog = null;

        saveData();
        isCamAllowed();
    }

    /**
     * Each non-empty input is parsed with NumberUtils.stringToLong and written to its DataVO,
     * which is then set back on the shared vital VO; empty inputs keep the earlier value. The
     * complete timestamp is set even when every field is empty.
     */
    private void saveData() {
        LogUtils.LOGD(TAG, "--- saveData() ---");

        // findViewById with the index works because buildInputView replaced the input's id with
        // that index, e.g. inputIds.get(3) is 3, the respiratory field.
        EditText input0 = (EditText) findViewById(inputIds.get(0));
        if (input0.getText() != null && input0.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input0.getText().toString());
            DataVO vo = App.getVitalVO().getSystolic();
            vo.value = data;
            App.getVitalVO().setSystolic(vo);
        }

        EditText input1 = (EditText) findViewById(inputIds.get(1));
        if (input1.getText() != null && input1.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input1.getText().toString());
            DataVO vo = App.getVitalVO().getDiastolic();
            vo.value = data;
            App.getVitalVO().setDiastolic(vo);
        }

        EditText input2 = (EditText) findViewById(inputIds.get(2));
        if (input2.getText() != null && input2.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input2.getText().toString());
            DataVO vo = App.getVitalVO().getPulse();
            vo.value = data;
            App.getVitalVO().setPulse(vo);
        }

        EditText input3 = (EditText) findViewById(inputIds.get(3));
        if (input3.getText() != null && input3.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input3.getText().toString());
            DataVO vo = App.getVitalVO().getRespiratory();
            vo.value = data;
            App.getVitalVO().setRespiratory(vo);
        }

        EditText input4 = (EditText) findViewById(inputIds.get(4));
        if (input4.getText() != null && input4.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input4.getText().toString());
            DataVO vo = App.getVitalVO().getGlycemie();
            vo.value = data;
            App.getVitalVO().setGlycemie(vo);
        }

        EditText input5 = (EditText) findViewById(inputIds.get(5));
        if (input5.getText() != null && input5.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input5.getText().toString());
            DataVO vo = App.getVitalVO().getTemperature();
            vo.value = data;
            App.getVitalVO().setTemperature(vo);
        }

        EditText input6 = (EditText) findViewById(inputIds.get(6));
        if (input6.getText() != null && input6.getText().toString().length() > 0) {
            long data = NumberUtils.stringToLong(input6.getText().toString());
            DataVO vo = App.getVitalVO().getWeight();
            vo.value = data;
            App.getVitalVO().setWeight(vo);
        }
        App.getVitalVO().setCompleteTimestamp();
        LogUtils.LOGE(TAG, "*** Vital Parameter Weight Set ***");
        LogUtils.LOGD(TAG, "--- Vital Parameters Result: ---" + App.getVitalVO());
    }

    //Runtime permission and Snackbar
    public void isCamAllowed() {

        int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionWriteStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCamera == PackageManager.PERMISSION_GRANTED && permissionWriteStorage == PackageManager.PERMISSION_GRANTED) {
            LogUtils.LOGD(TAG, "Camera and storage permissions has already been granted. Take wound photo.");
            App.showActivityCamera(this);
        }
        else {

            // The rationale snackbar is anchored to listView when it is set, otherwise to the
            // activity's content root.
            requestCameraPermissions(this, listView != null ? listView : findViewById(android.R.id.content));
        }
    }

    //    Runtime permission
    private static void requestCameraPermissions(final Activity activity, View layout) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtils.LOGD(TAG,
                    "Displaying photo and storage permission rationale to provide additional context.");
            Snackbar.make(layout, R.string.permission_camera,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, 10);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        LogUtils.LOGE(TAG, "--- grantResults.length: " + grantResults.length);
        LogUtils.LOGE(TAG, "--- grantResults: " + grantResults.toString());

        // Only request code 10 is handled, and only the first result, the camera entry, decides;
        // e.g. camera granted but storage denied still opens the camera.
        if (requestCode == 10) {
            // Received permission result for camera and storage permissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                App.showActivityCamera(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
