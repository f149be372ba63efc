/*
 * Shows the wound assessment form for the current classification and writes each choice back into
 * the shared assessment data. onCreate reads the classification and the assessments array from
 * App, then populateViews fills ten spinners and two seek bars. Each control is tied to one index
 * from 0 to 11, which selects the same slot in assessments and the same row in keyTables. The
 * index is also set as the view's id, so the shared spinner listener and each seek bar listener
 * can find that slot. onNextScreen stamps completion and moves on to results.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.ClassificationVO;
import com.miviza.wounddesk.android.vo.DataVO;
import com.squareup.otto.Subscribe;

public class AssessmentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String logTag = LogUtils.makeLogTag(AssessmentActivity.class);

    private ClassificationVO.MainClassification mainClassification;
    private ClassificationVO.SubClassification subClassification;
    /**
     * One DataVO per parameter, indexed 0 to 11 in the order the controls are built; each holds
     * the shown name, a numeric value and the key chosen from keyTables.
     */
    private DataVO[] assessments;
    /**
     * Rows are parameters; the column is the spinner position, or for the two seek bars a bucket
     * worked out from the percentage.
     */
    private String[][] keyTables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        App.activeActivity = this;

        // Runs before the layout is set, so the login check happens before any view is built.
        App.auth.checkLogin();

        setContentView(R.layout.activity_assessment);

        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_assessment));

        // These must be loaded before populateViews, which reads them for the title and the
        // initial selections.
        mainClassification = App.getClassificationVO().getMainClass();
        subClassification = App.getClassificationVO().getSubClass();
        assessments = App.getAssessmentVO().getAssessments();

        AnalyticsManager.sendScreenView("AssessmentActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("AssessmentActivity"));
        populateViews();
    }

    /**
     * Only delivered while the activity is registered on the bus, which BaseActivity does between
     * onResume and onPause.
     */
    @Subscribe
    public void onLogoutEvent(final LogoutEvent logoutEvent) {
        finish();
    }


    @Override
    public void onClickHome(View view) {
        // Closes this screen instead of opening the dashboard, which is what BaseActivity's
        // version does.
        finish();
    }

    private void populateViews() {
        LogUtils.LOGD(logTag, "--- setAdapter() ---");
        String clName = "Undefined";

        // Only the main name is checked; when it is present the title reads "main - sub",
        // otherwise "Undefined".
        if (mainClassification.name != null) {
            clName = mainClassification.name + " - " + subClassification.name;
        }

        ((TextView) findViewById(R.id.sectionTitle)).setText(clName);

        Resources r = getResources();
        String[] depth = r.getStringArray(R.array.depth);
        String[] edges = r.getStringArray(R.array.edges);
        String[] undermining = r.getStringArray(R.array.undermining);

        String[] necroticType = r.getStringArray(R.array.necrotic_type);

        String[] exudateType = r.getStringArray(R.array.exudate_type);
        String[] exudateAmong = r.getStringArray(R.array.exudate_among);

        String[] skinColor = r.getStringArray(R.array.skin_color);
        String[] edema = r.getStringArray(R.array.edema);
        String[] induration = r.getStringArray(R.array.induration);
        String[] epithelialization = r.getStringArray(R.array.epithelialization);

        String[] depthKeys = r.getStringArray(R.array.depth_keys);
        String[] edgesKeys = r.getStringArray(R.array.edges_keys);
        String[] underminingKeys = r.getStringArray(R.array.undermining_keys);

        String[] necroticTypeKeys = r.getStringArray(R.array.necrotic_type_keys);
        String[] necroticAmongKeys = r.getStringArray(R.array.necrotic_among_keys);

        String[] exudateTypeKeys = r.getStringArray(R.array.exudate_type_keys);
        String[] exudateAmongKeys = r.getStringArray(R.array.exudate_among_keys);

        String[] skinColorKeys = r.getStringArray(R.array.skin_color_keys);
        String[] edemaKeys = r.getStringArray(R.array.edema_keys);
        String[] indurationKeys = r.getStringArray(R.array.induration_keys);

        String[] granulationKeys = r.getStringArray(R.array.granulation_keys);
        String[] epithelializationKeys = r.getStringArray(R.array.epithelialization_keys);

        // Row order must match the index passed to each build call below and the slot order in
        // assessments. Rows 4 and 10 have key arrays but no display arrays, because those two
        // parameters use seek bars.
        keyTables = new String[12][];
        keyTables[0] = depthKeys;
        keyTables[1] = edgesKeys;
        keyTables[2] = underminingKeys;

        keyTables[3] = necroticTypeKeys;
        keyTables[4] = necroticAmongKeys;

        keyTables[5] = exudateTypeKeys;
        keyTables[6] = exudateAmongKeys;

        keyTables[7] = skinColorKeys;
        keyTables[8] = edemaKeys;
        keyTables[9] = indurationKeys;

        keyTables[10] = granulationKeys;
        keyTables[11] = epithelializationKeys;

        // Each key row must have at least as many entries as the spinner's display array, since
        // onItemSelected looks keys up by the same position.
        buildSpinner((Spinner) findViewById(R.id.spinner_depth), (TextView) findViewById(R.id.param_depth), (TextView) findViewById(R.id.unit_depth), getString(R.string.assessment_depth), " ", depth, 0);
        buildSpinner((Spinner) findViewById(R.id.spinner_edges), (TextView) findViewById(R.id.param_edges), (TextView) findViewById(R.id.unit_edges), getString(R.string.assessment_edges), " ", edges, 1);
        buildSpinner((Spinner) findViewById(R.id.spinner_under), (TextView) findViewById(R.id.param_under), (TextView) findViewById(R.id.unit_under), getString(R.string.assessment_undermining), "cm", undermining, 2);

        buildSpinner((Spinner) findViewById(R.id.spinner_nec_type), (TextView) findViewById(R.id.param_nec_type), (TextView) findViewById(R.id.unit_nec_type), getString(R.string.assessment_necrotic_type), " ", necroticType, 3);
        // Necrotic amount runs from 0 to 100 percent on a seek bar; its key is picked by bucket
        // when the user lets go.
        buildSeekbar((TextView) findViewById(R.id.param_nec_among), (TextView) findViewById(R.id.unit_nec_among), (SeekBar) findViewById(R.id.slider_nec_among), getString(R.string.assessment_necrotic_amog), 100, 4);

        buildSpinner((Spinner) findViewById(R.id.spinner_exu_type), (TextView) findViewById(R.id.param_exu_type), (TextView) findViewById(R.id.unit_exu_type), getString(R.string.assessment_exudate_type), "", exudateType, 5);
        buildSpinner((Spinner) findViewById(R.id.spinner_exu_among), (TextView) findViewById(R.id.param_exu_among), (TextView) findViewById(R.id.unit_exu_among), getString(R.string.assessment_exudate_among), "", exudateAmong, 6);

        buildSpinner((Spinner) findViewById(R.id.spinner_skin), (TextView) findViewById(R.id.param_skin), (TextView) findViewById(R.id.unit_skin), getString(R.string.assessment_skin_color), "", skinColor, 7);
        buildSpinner((Spinner) findViewById(R.id.spinner_edema), (TextView) findViewById(R.id.param_edema), (TextView) findViewById(R.id.unit_edema), getString(R.string.assessment_edema), "cm", edema, 8);
        buildSpinner((Spinner) findViewById(R.id.spinner_indu), (TextView) findViewById(R.id.param_indu), (TextView) findViewById(R.id.unit_indu), getString(R.string.assessment_induration), "cm", induration, 9);

        // Granulation also uses a 0 to 100 seek bar, with its own buckets and a default of 100.
        buildSeekbar((TextView) findViewById(R.id.param_granu), (TextView) findViewById(R.id.unit_granu), (SeekBar) findViewById(R.id.slider_granu), getString(R.string.assessment_granulation), 100, 10);

        buildSpinner((Spinner) findViewById(R.id.spinner_epi), (TextView) findViewById(R.id.param_epi), (TextView) findViewById(R.id.unit_epi), getString(R.string.assessment_epithelialization), "%", epithelialization, 11);
    }


    @SuppressLint("SetTextI18n")
    private void buildSeekbar(final TextView param, final TextView unit, SeekBar seekbar, final String name, final int max, final int index) {
        LogUtils.LOGD(logTag, "--- buildSeekbarView() ---");

        View.inflate(this, R.layout.list_seekbar_item, null);
        param.setText(name);

        int number = 0;

        // A stored 0 leaves the slider at 0.
        if (assessments[index].value != 0) {
            number = (int) assessments[index].value;
        }

        // granulation defaults to 100%; a stored 0 has its key set
        if (index == 10) {
            // A nonzero value, or a key already set, means the user chose before, even a stored 0,
            // so that value is kept. Otherwise the slider starts at 100 and 100 is written back,
            // so the data matches what is shown.
            if (assessments[index].value != 0 || assessments[index].key != null) {
                number = (int) assessments[index].value;
            } else {
                number = 100;
            }
            if (number == 100) {
                assessments[index].value = 100;
            }
        }

        unit.setText(number + "%");
        seekbar.setMax(max);
        seekbar.setProgress(number);
        // The id is replaced by the index so the listener can find the slot; after this the bar
        // can no longer be found by its layout id.
        seekbar.setId(index);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only letting go of the bar picks a key; onProgressChanged below just updates the
                // percent label.
                int num = seekBar.getProgress();
                int pos = 0;

                LogUtils.LOGD(logTag, "-   num: " + num);
                // Necrotic buckets: 0 to 24 gives 1, 25 to 50 gives 2, 51 to 75 gives 3, 76 to 100
                // gives 4. For example 60 gives 3, so the key is keyTables[4][3].
                if (index == 4) {
                    if (num < 25) {
                        pos = 1;
                    } else if (num > 24 && num < 51) {
                        pos = 2;
                    } else if (num > 50 && num < 76) {
                        pos = 3;
                    } else if (num > 75) {
                        pos = 4;
                    }
                    LogUtils.LOGD(logTag, "-   necrotic amog - pos: " + pos);
                } else if (index == 10) {
                    // Granulation buckets: 100 gives 0, 75 to 99 gives 1, 25 to 74 gives 2, 1 to
                    // 24 gives 3, and 0 gives 4. For example 30 gives key keyTables[10][2].
                    if (num != 100) {
                        if (num < 100 && num > 74) {
                            pos = 1;
                        } else if (num < 75 && num > 24) {
                            pos = 2;
                        } else if (num < 25 && num > 0) {
                            pos = 3;
                        } else if (num == 0) {
                            pos = 4;
                        }
                    }
                    LogUtils.LOGD(logTag, "-   granulation - pos: " + pos);
                }

                LogUtils.LOGD(logTag, "-   key: " + keyTables[index][pos]);

                // The value keeps the raw percentage, while the key records only its bucket.
                assessments[seekBar.getId()].value = seekBar.getProgress();
                assessments[seekBar.getId()].key = keyTables[index][pos];
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.LOGD(logTag, "-   onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                unit.setText(progress + "%");
            }
        });

        return;
    }

    private void buildSpinner(final Spinner spinner, final TextView param, final TextView unit, final String name, final String label, final String[] array, final int index) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, array);
        adapter.setDropDownViewResource(R.layout.item_dropdown);

        param.setText(name);

        int position = -1;

        // A stored -1 means no choice yet; either way the stored value becomes the spinner
        // position.
        if (assessments[index].value != -1) {
            position = (int) assessments[index].value;
        }

        // The id is set to the index before the listener and adapter, so any selection callback,
        // even the first one, already finds the right slot.
        spinner.setId(index);
        spinner.setOnItemSelectedListener(this); // FIXME: The selected listener is also called once at the beginning of the cycle
        spinner.setAdapter(adapter);
        // Selecting a position makes onItemSelected write that position's name, value and key back
        // into assessments.
        spinner.setSelection(position);
        unit.setText(label);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        LogUtils.LOGD(logTag, "--- item name: " + adapterView.getItemAtPosition(pos).toString());
        LogUtils.LOGD(logTag, "--- array id: " + adapterView.getId());
        LogUtils.LOGD(logTag, "--- pos: " + pos);
        LogUtils.LOGD(logTag, "--- key: " + keyTables[adapterView.getId()][pos]);

        // The spinner's id is its parameter index, so one listener serves all ten spinners. Name,
        // value and key are each written from the same position.
        assessments[adapterView.getId()].name = adapterView.getItemAtPosition(pos).toString();
        assessments[adapterView.getId()].value = pos;
        assessments[adapterView.getId()].key = keyTables[adapterView.getId()][pos];

        /* FIXME: Because the event first gets fired even without a selection implied by the user,
                  this message will popup a few times for nothing */
        LogUtils.LOGD(logTag, "--- onItemSelected: " + adapterView.getItemAtPosition(pos).toString() + " => " + assessments[adapterView.getId()].value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        LogUtils.LOGD(logTag, "--- onNothingSelected ---");
        return;
    }

    public void onNextScreen(View view) {
        // Stamps the shared assessment before results open, so the results screen sees it as
        // complete.
        App.getAssessmentVO().setCompleteTimestamp();
        App.showActivityResults(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skips BaseActivity's menu inflation, so this screen shows no option items and the base
        // class never stores a menu for it.
        return true;
    }
}
