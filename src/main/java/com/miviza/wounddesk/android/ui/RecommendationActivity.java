/*
 * Builds a read-only list of wound-care recommendations from the current assessment. For twelve
 * categories it looks up a recommendation text in a string-array resource, using the answer stored
 * for that category as the index. Ten of the indices come from App.getAssessmentVO(); the
 * necrotic-amount and granulation indices come from App.getScoreVO() instead. Each category whose
 * assessment value is nonzero and whose text is non-empty adds a header and a text row to a
 * MergeAdapter, between a 16 dp top spacer and a 24 dp bottom spacer. If no category qualifies, a
 * ViewStub placeholder is inflated instead of setting the list adapter.
 */
package com.miviza.wounddesk.android.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.DataVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(RecommendationActivity.class);
    /**
     * Indexed by category position in the same order as the titles in setupAdapter, which reads
     * entries 0 to 11, so the array needs at least twelve entries.
     */
    private DataVO[] assessments;

    private ViewStub emptyView;
    private ListView recommendationList;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        App.activeActivity = this;
        App.auth.checkLogin();
        setContentView(R.layout.activity_recommendation);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_recommendation));
        // Must be assigned before setupAdapter, which dereferences it throughout.
        assessments = App.getAssessmentVO().getAssessments();
        setupAdapter();
        AnalyticsManager.sendScreenView("RecommendationsActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("RecommendationsActivity"));
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public void onClickHome(final View view) {
        // Closes this screen and returns to the previous activity on the back stack.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super is not called, so the base class adds no menu entries on this screen.
        return true;
    }

    // -    M A I N   V I E W
    private void setupAdapter() {
        LogUtils.LOGD(logTag, "--- setAdapter() ---");

        // MergeAdapter concatenates the individually built views into one adapter, so headers,
        // texts and spacers scroll as one list.
        MergeAdapter mergeAdapter = new MergeAdapter();

        // -    Spacer Top
        mergeAdapter.addView(ViewBuilder.buildSpacerView(this, recommendationList, DisplayConverter.dpToPx(this, 16)));

        // -    Add items to list
        Resources resources = getResources();

        String[] titlesArray;
        // This order fixes index i used in the loop below, and it must match the order of
        // textsArray and of the assessments entries.
        List<String> tmpTitles = new ArrayList<>();
        tmpTitles.add(getString(R.string.assessment_depth));
        tmpTitles.add(getString(R.string.assessment_edges));
        tmpTitles.add(getString(R.string.assessment_undermining));
        tmpTitles.add(getString(R.string.assessment_necrotic_type));
        tmpTitles.add(getString(R.string.assessment_necrotic_amog));
        tmpTitles.add(getString(R.string.assessment_exudate_type));
        tmpTitles.add(getString(R.string.assessment_exudate_among));
        tmpTitles.add(getString(R.string.assessment_skin_color));
        tmpTitles.add(getString(R.string.assessment_edema));
        tmpTitles.add(getString(R.string.assessment_induration));
        tmpTitles.add(getString(R.string.assessment_granulation));
        tmpTitles.add(getString(R.string.assessment_epithelialization));
        titlesArray = tmpTitles.toArray(new String[tmpTitles.size()]);
        LogUtils.LOGD(logTag, "--- titlesArray: " + Arrays.toString(titlesArray));

        // Each *_rec array maps an answer value to a recommendation text. The value is cast to int
        // and used directly, so a stored value of 2.0 for depth selects depthArr[2].
        String[] depthArr = resources.getStringArray(R.array.depth_rec);
        String[] edgesArr = resources.getStringArray(R.array.edges_rec);
        String[] underminingArr = resources.getStringArray(R.array.undermining_rec);
        String[] necroticTypeArr = resources.getStringArray(R.array.necrotic_type_rec);
        String[] necroticAmongArr = resources.getStringArray(R.array.necrotic_among_rec);
        String[] granulationArr = resources.getStringArray(R.array.granulation_rec);
        String[] exudateTypeArr = resources.getStringArray(R.array.exudate_type_rec);
        String[] exudateAmongArr = resources.getStringArray(R.array.exudate_among_rec);
        String[] skinColorArr = resources.getStringArray(R.array.skin_color_rec);
        String[] edemaArr = resources.getStringArray(R.array.edema_rec);
        String[] indurationArr = resources.getStringArray(R.array.induration_rec);
        String[] epithelializationArr = resources.getStringArray(R.array.epithelialization_rec);

        // Filled in title order, one text per title, so textsArray.get(i) belongs to
        // titlesArray[i].
        ArrayList<String> textsArray = new ArrayList<>();
        LogUtils.LOGD(logTag, "--- textsArray: " + textsArray.toString());

        LogUtils.LOGD(logTag, "getNecroticAmongValue: " + App.getScoreVO().getNecroticAmongValue());
        LogUtils.LOGD(logTag, "getGranulationValue: " + App.getScoreVO().getGranulationValue());

        LogUtils.LOGD(logTag, "assessments length: " + assessments.length);
        textsArray.add(depthArr[(int) assessments[0].value]);
        LogUtils.LOGD(logTag, "-   depthArr");
        textsArray.add(edgesArr[(int) assessments[1].value]);
        LogUtils.LOGD(logTag, "-   edgesArr");
        textsArray.add(underminingArr[(int) assessments[2].value]);
        LogUtils.LOGD(logTag, "-   underminingArr");
        textsArray.add(necroticTypeArr[(int) assessments[3].value]);
        LogUtils.LOGD(logTag, "-   necroticTypeArr: " + (int) assessments[3].value);
        // Necrotic amount is read from the score object rather than from assessments[4]. An index
        // outside necroticAmongArr is caught, and "Undefined" is stored in its slot.
        int necroticAmongValue = App.getScoreVO().getNecroticAmongValue();
        LogUtils.LOGD(logTag, "-   necroticAmongArr: " + necroticAmongValue);
        try {
            textsArray.add(necroticAmongArr[necroticAmongValue]);
        } catch (Exception e) {
            textsArray.add("Undefined");
            LogUtils.LOGE(logTag, "!!! ERROR: getNecroticAmongValue...");
        }
        LogUtils.LOGD(logTag, "-   necroticAmongArr: " + App.getScoreVO().getNecroticAmongValue());

        // Entries 5 to 9 follow the same direct cast-and-index lookup as entries 0 to 3, so an
        // out-of-range value here is not caught.
        textsArray.add(exudateTypeArr[(int) assessments[5].value]);
        LogUtils.LOGD(logTag, "-   exudateTypeArr");
        textsArray.add(exudateAmongArr[(int) assessments[6].value]);
        LogUtils.LOGD(logTag, "-   exudateAmongArr");
        textsArray.add(skinColorArr[(int) assessments[7].value]);
        LogUtils.LOGD(logTag, "-   skinColorArr");
        textsArray.add(edemaArr[(int) assessments[8].value]);
        LogUtils.LOGD(logTag, "-   edemaArr");
        textsArray.add(indurationArr[(int) assessments[9].value]);
        LogUtils.LOGD(logTag, "-   indurationArr");

        // Granulation is also taken from the score object, and it is looked up in
        // granulationArr. An out-of-range index falls back to "-".
        int granulationValue = App.getScoreVO().getGranulationValue();
        LogUtils.LOGD(logTag, "-   getGranulationValue: " + granulationValue);

        try {
            textsArray.add(granulationArr[granulationValue]);
        } catch (Exception e) {
            textsArray.add("-");
            LogUtils.LOGE(logTag, "!!! ERROR: getGranulationValue...");

        }

        // Entry 11 closes the list; granulation, at title position 10, was added just above from
        // the score object.
        textsArray.add(epithelializationArr[(int) assessments[11].value]);
        LogUtils.LOGD(logTag, "-   epithelializationArr");

        // Counts only category rows, not the two spacers, so it decides between the list and the
        // placeholder.
        int count = 0;
        int selectedID;
        for (int i = 0; i < tmpTitles.size(); i++) {
            // selectedID always comes from assessments[i], even for rows 4 and 10 whose text came
            // from the score object. For example, assessments[4].value of 0 hides the
            // necrotic-amount row whatever getNecroticAmongValue returns.
            selectedID = (int) assessments[i].value;
            LogUtils.LOGD(logTag, "----");
            LogUtils.LOGD(logTag, "-   title: " + titlesArray[i]);
            LogUtils.LOGD(logTag, "-   selectedID: " + selectedID + " != 0");
            LogUtils.LOGD(logTag, "-   length: " + textsArray.get(i).length() + " > 0");

            // A row is added only when its answer value is nonzero and its text is non-empty. An
            // empty string in a *_rec array therefore hides that answer's row.
            if (
                    selectedID != 0 && textsArray.get(i).length() > 0
            ) {
                mergeAdapter.addView(
                        ViewBuilder.buildFragmentSectionHeader(this, recommendationList, titlesArray[i])
                );
                LogUtils.LOGD(logTag, "-   buildSectionHeader: " + titlesArray[i]);

                String msg;
                // The comparison is exact and case-sensitive, and only a text equal to "undefined"
                // is shown as "-".
                if (!textsArray.get(i).equals("undefined")) {
                    msg = textsArray.get(i);
                } else {
                    msg = "-";
                }
                mergeAdapter.addView(
                        ViewBuilder.buildFragmentTextView(this, recommendationList, msg)
                );
                LogUtils.LOGD(logTag, "-   buildTextView: " + msg);
                count++;
            }
        }

        // -    Spacer Bottom
        mergeAdapter.addView(ViewBuilder.buildSpacerView(this, recommendationList, DisplayConverter.dpToPx(this, 24)));

        if (count > 0) {
            // The ListView is looked up and given the adapter only when at least one category
            // qualified. Otherwise it keeps no adapter and the placeholder is shown.
            recommendationList = (ListView) findViewById(R.id.lv);
            recommendationList.setTextFilterEnabled(true);
            recommendationList.setAdapter(mergeAdapter);
        } else {
            this.showEmptyView();
        }
    }

    private void showEmptyView() {
        // Guards against a second inflate, since a ViewStub can be inflated only once.
        if (emptyView == null) {
            emptyView = (ViewStub) findViewById(R.id.empty);
            emptyView.inflate();
        }
    }

    // -    B U T T O N   H A N D L I N G
    public void onNextScreen(final View view) {
        // Its View parameter fits an android:onClick handler. It hands navigation to the treatment
        // screen through App.
        App.showActivityTreatment(this);
    }

}
