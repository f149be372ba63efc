/*
 * Lets the user mark a wound on the temporary photo and turns the marked rectangle into
 * measurements. onCreate binds the views, registers itself as MeasureView's change listener, and
 * loads "wd-tmp.jpg" from internal storage with a hint bar; a selection change swaps the hint bar
 * for the confirm bar. Opening the notes dialog converts the selection's pixel size into width,
 * height and area, fills an editable form and assigns a fresh image id; saving validates, reparses
 * the fields and calls onNext. onNext copies the measurements, id, note and patient id into App's
 * shared PictureVO and opens the image-location screen.
 */
package com.miviza.wounddesk.android.ui;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NumberUtils;
import com.miviza.wounddesk.android.utils.ValidateUtils;
import com.miviza.wounddesk.android.views.MeasureView;
import com.miviza.wounddesk.android.vo.PictureVO;
import com.squareup.otto.Subscribe;

public class MeasureActivity extends Activity implements MeasureView.OnChangeListener {

    private final static String logTag = LogUtils.makeLogTag(MeasureActivity.class);

    /**
     * Both are set in onCreate; context holds the application context, which the save handler
     * passes to validation.
     */
    private Activity activity;
    private Context context;
    private ImageView photoView;
    private LinearLayout measureButtonBar;
    private LinearLayout infoButtonBar;
    private TextView infoMessageView;
    private MeasureView measureView;

    private Dialog notesDialog;

    private String imageID;
    private String imageName;
    private String note;

    /**
     * Divisor in the width and height formulas, copied from Config.REF_SIZE in onCreate.
     */
    private double referenceSize;
    /**
     * Measurement state shared between the notes dialog and onNext; depth starts at 0 and changes
     * only when the user enters a value and saves.
     */
    private double woundWidth = 0;
    private double woundHeight = 0;
    private double woundSize = 0;
    private double woundDepth = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        referenceSize = Config.REF_SIZE;

        setContentView(R.layout.activity_measure);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_measurement));

        context = getApplicationContext();
        activity = this;

        setupActionBar();

        photoView = (ImageView) findViewById(R.id.photoView);
        measureButtonBar = (LinearLayout) findViewById(R.id.buttonbar_measure);
        infoButtonBar = (LinearLayout) findViewById(R.id.buttonbar_info);
        infoMessageView = (TextView) findViewById(R.id.infoMessage);
        measureView = (MeasureView) findViewById(R.id.measureView);
        measureView.setOnChangeListener(this);

        // Load temporary photo into photo view
        loadImage();

        // Send analytics
        AnalyticsManager.sendScreenView("MeasureActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("MeasureActivity"));
    }

    /**
     * Any exception in this block, including one from a missing action bar, is logged and sent to
     * CrashManager instead of ending onCreate.
     */
    private void setupActionBar() {
        try {
            // HIDE HOME VIEW CONTAINER
            View view = findViewById(android.R.id.home);
            // Hides the parent of the home view, which removes the whole home container from the
            // bar.
            if (view != null) {
                ((View) view.getParent()).setVisibility(View.GONE);
            }

            // CUSTOM ACTIONBAR VIEW
            final ActionBar actionBar = this.getActionBar();

            // CHECK IF THE ACTION BAR EXISTS
            assert actionBar != null;

            actionBar.setCustomView(R.layout.ab_logo);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } catch (Exception e) {
            LOGE(logTag, "-   Actionbar: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    public void onClickHome(View V) {
        finish();
    }

    /**
     * Finishes this screen when a LogoutEvent is delivered to it through the Otto event bus.
     */
    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    /**
     * Set title text of this activity
     *
     * @param resId    Resource id of text view to set the title
     * @param fallback Title text
     */
    public void setTitleFromActivityLabel(int resId, String fallback) {
        final TextView textView = (TextView) findViewById(resId);
        if (textView != null) {
            textView.setText(fallback);
        }
    }

    private void loadImage() {
        LOGD(logTag, "--- loadImage() ---");

        final String path = ImageManager.getInternalPath(App.ctx);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the photo view empty; the measure overlay is shown either way.
        final Bitmap bitmap = BitmapFactory.decodeFile(path + "/wd-tmp.jpg");
        photoView.setImageBitmap(bitmap);
        showMessageBar(getString(R.string.photo_hint_measure));
        measureView.setVisibility(View.VISIBLE);
    }

    private void openNotesDialog() {
        LOGD(logTag, "--- openDialog() ---");

        Rect selectionSize = measureView.getSize();
        // Converts view pixels into image pixels; for example an IMG_SIZE_WIDTH of 1200 and a view
        // 600 pixels wide give a ratio of 2.0.
        double ratio = (double) Config.IMG_SIZE_WIDTH / photoView.getWidth();

        LOGE(logTag, "-   Ratio: " + ratio + ", IMG_SIZE_WIDTH: " + Config.IMG_SIZE_WIDTH + ", getWidth: " + photoView.getWidth());
        LOGE(logTag, "-   selectionSize.width(): " + selectionSize.width());
        LOGE(logTag, "-   selectionSize.height(): " + selectionSize.height());
        LOGE(logTag, "-   referenceSize: " + referenceSize);

        // Example: a selection 150 pixels wide with ratio 2.0 and referenceSize 60 gives 150 × 2.0
        // / 60 × 20.0 = 100.0, then rounded to one decimal.
        woundWidth = selectionSize.width() * ratio / referenceSize * 20.0;
        woundWidth = NumberUtils.round(woundWidth, 1);

        woundHeight = selectionSize.height() * ratio / referenceSize * 20.0;
        woundHeight = NumberUtils.round(woundHeight, 1);

        // 0.785398 is π/4, so this is the area of an ellipse with width and height as its axes,
        // divided by 100: 20.0 × 10.0 × 0.785398 / 100 = 1.570796, rounded to 1.57.
        woundSize = woundWidth * woundHeight * 0.785398 / 100.0;
        woundSize = NumberUtils.round(woundSize, 2);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_photo_info, null);

        TextView imageIdView = (TextView) view.findViewById(R.id.inputID);
        // generateImageId also sets imageID and imageName, so each opening of the dialog creates a
        // new id from the current timestamp.
        imageIdView.setText(generateImageId());

        final EditText inputWidth = (EditText) view.findViewById(R.id.inputWidth);
        inputWidth.setText(String.valueOf(woundWidth));

        final EditText inputHeight = (EditText) view.findViewById(R.id.inputHeight);
        inputHeight.setText(String.valueOf(woundHeight));

        final EditText inputDepth = (EditText) view.findViewById(R.id.inputDepth);
        // Depth is not derived from the selection; the form shows the last saved depth, which is 0
        // at first.
        inputDepth.setText(String.valueOf(woundDepth));

        // Show calculated size.
        final TextView inputSize = (TextView) view.findViewById(R.id.inputSize);
        inputSize.setText(String.valueOf(woundSize));

        notesDialog = DialogManager.showViewDialog(
                this,
                null,
                getString(R.string.photo_dialog_title),
                view,
                false,
                getString(R.string.btn_cancel),
                null,
                getString(R.string.btn_save),
                null,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The form values replace the computed ones only when ValidateUtils
                        // accepts all three inputs; otherwise no field, not even the note, changes
                        // and onNext is not called.
                        boolean isValid = ValidateUtils.validateMeasurmentDialog(context, inputWidth, inputHeight, inputDepth);
                        LOGD(logTag, "--- Result Validation: " + isValid);

                        if (isValid) {
                            woundWidth = Double.parseDouble(inputWidth.getText().toString());
                            woundHeight = Double.parseDouble(inputHeight.getText().toString());
                            woundDepth = Double.parseDouble(inputDepth.getText().toString());

                            // Area is recomputed from the entered width and height with the same
                            // formula, so it follows the user's edits rather than the selection.
                            woundSize = woundWidth * woundHeight * 0.785398 / 100.0;
                            woundSize = NumberUtils.round(woundSize, 2);

                            EditText inputNote = (EditText) view.findViewById(R.id.inputNote);
                            note = inputNote.getText().toString();

                            // onNext does not read its View argument, so it is called with null
                            // here.
                            onNext(null);
                        }
                    }
                }
        );
        // showViewDialog can return null, in which case no dialog is shown and notesDialog stays
        // null.
        if (notesDialog != null) {
            notesDialog.show();
            DialogManager.setDialogBorderColor(notesDialog, activity.getResources().getColor(R.color.green));
        }

    }

    /**
     * Builds "patient-" plus company id, user id, patient id and timestamp joined by hyphens;
     * company 7, user 12, patient 34 and timestamp 1000 give "patient-7-12-34-1000" and the image
     * name "patient-7-12-34-1000.jpg". imageID and imageName are assigned only here.
     */
    private String generateImageId() {
        LOGD(logTag, "--- getImageID() ---");

        String companyID = App.getPatientVO().company_id;
        LOGD(logTag, "-   companyID: " + companyID);

        String userID = App.getUserVO().getUserData().id;
        LOGD(logTag, "-   userID: " + userID);

        String patientID = App.getPatientVO().id;
        LOGD(logTag, "-   patientID: " + patientID);

        long timeStamp = DateTimeUtils.getTimestamp();
        LOGD(logTag, "-   timestamp: " + timeStamp);

        imageID = "patient-" + companyID + "-" + userID + "-" + patientID + "-" + timeStamp;
        imageName = imageID + ".jpg";
        return imageID;
    }

    public void onShowNotes(View v) {
        LOGD(logTag, "--- onShowNotes() ---");

        openNotesDialog();
    }

    /**
     * Reads the measurement fields as they stand, so the values come from the last computation or
     * save; until a dialog has been opened, the id and image name are null, and the note stays
     * null until a save.
     */
    public void onNext(View v) {
        LOGD(logTag, "--- onNext() ---");

        PictureVO pictureVO = App.getPictureVO();
        pictureVO.id = imageID;
        pictureVO.wound_width = woundWidth;
        pictureVO.wound_height = woundHeight;
        pictureVO.wound_depth = woundDepth;
        pictureVO.wound_size = woundSize;
        pictureVO.patient_id = App.getPatientVO().id;
        pictureVO.image = imageName;
        pictureVO.note = note;
        pictureVO.setCompleteTimestamp();

        LOGE(logTag, "-  dialogNotes: " + note);
        LOGE(logTag, "-  woundDepth: " + woundDepth);

        // The dialog is dismissed and its reference cleared before moving on, so a later call does
        // not dismiss it again.
        if (notesDialog != null) {
            notesDialog.dismiss();
        }

        notesDialog = null;

        App.showActivityImageLocation(this);
    }

    /**
     * The info and measure button bars are shown one at a time; this method and showMessageBar
     * each make one visible and hide the other.
     */
    private void showConfirmButtonBar() {
        LOGD(logTag, "--- showMeasurementConfirmButtonbar() ---");

        infoMessageView.setText("");
        infoButtonBar.setVisibility(View.GONE);
        measureButtonBar.setVisibility(View.VISIBLE);
    }

    private void showMessageBar(String message) {
        LOGD(logTag, "--- showMeasurementMessageBar() ---");
        infoMessageView.setText(message);
        infoButtonBar.setVisibility(View.VISIBLE);
        measureButtonBar.setVisibility(View.GONE);
    }

    /**
     * Any change to the selection switches from the hint bar to the confirm bar.
     */
    @Override
    public void onMeasureSizeChanged(int newButtonPosition) {
        LOGD(logTag, "--- onMeasureSizeChanged() ---");

        showConfirmButtonBar();
    }
}
