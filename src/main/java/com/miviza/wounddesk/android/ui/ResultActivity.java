/*
 * Shows the result of the current assessment: a score computed by the score VO from the assessment
 * VO, with its name and colour, the wound size from the picture VO, and two graphs. The graphs
 * come from a reversed copy of the patient's consultations. A line graph plots two fixed points,
 * then each past score, then the new score. A bar graph plots each past wound size that has a
 * value, then the new size rounded to one decimal. The next button hands on to
 * App.showActivityRecommendation, and logout or the home button closes the screen.
 */
package com.miviza.wounddesk.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

public class ResultActivity extends BaseActivity {

	// Log TAG --------------------------------------------------------------------------------------------------------
	
	private static final String logTag = LogUtils.makeLogTag(ResultActivity.class);

	// Variables ------------------------------------------------------------------------------------------------------
	
	private ArrayList<PatientVO.Consultations> consultations;
	
	// Activity Lifecycle Methods -------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGD(logTag, "--- onCreate() ---");
		super.onCreate(savedInstanceState);
		App.activeActivity = this;
		// The login check runs before the layout is set or any data is read.
		App.auth.checkLogin();

		setContentView(R.layout.activity_result);
		
		setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_result));
		// Needs the layout set above, since it looks up views by id and adds the graphs to
		// containers in it.
		showResults();
		
		// Screen view analytics
		AnalyticsManager.sendScreenView("ResultActivity");
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ResultActivity"));
	}

	@Subscribe
	public void onLogoutEvent(LogoutEvent event){
		finish();
	}
	@Override
	public void onClickHome(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// Set UI -----------------------------------------------------------------------------------------------------------
	
	private void showResults() {
		LOGD(logTag, "--- setUI() ---");
		// Reverses a copy of the patient's consultation list, so the patient's own order stays.
		consultations = new ArrayList<PatientVO.Consultations>(App.getPatientVO().getConsultations());
		Collections.reverse(consultations);
		
		// Get score data
		int score = App.getScoreVO().calculateScoreValue(App.getAssessmentVO());
		// The same numeric score feeds the name, key and colour lookups.
		String scoreName = App.getScoreVO().calculateScoreName(score);
		String scoreKey = App.getScoreVO().calculateScoreKey(score);
		double size = App.getPictureVO().wound_size;
		String scoreColor = App.getScoreVO().calculateScoreColor(this, score);

		LOGD(logTag, "-   scoreValue: " + score);
		LOGD(logTag, "-   scoreName: " + scoreName);
		LOGD(logTag, "-   scoreKey: " + scoreKey);
		LOGD(logTag, "-   woundsize: " + size);

		// The score is sent as a string, built by concatenating it with "".
		AnalyticsManager.sendEvent("Results", "Scores", ""+score);

		((TextView) findViewById(R.id.scoreValue)).setText(Html.fromHtml("<font size='24' color='"+ scoreColor +"'><b>"+ score+"</b></font><small> / 65</small>"));
		((TextView) findViewById(R.id.scoreName)).setText(Html.fromHtml("<font size='24' color='"+ scoreColor +"'><b>"+ scoreName +"</b></font>"));
		((TextView) findViewById(R.id.woundSize)).setText(Html.fromHtml("<font color='#333333'><b>"+ size +"</b></font>" + "<small> cm\u00B2</small>"));
		((TextView) findViewById(R.id.scoreGraphTitle)).setText(Html.fromHtml((consultations.size() > 0 ? "Scores: " + DateTimeUtils.getDateYYYYMMDD(consultations.get(0).date) + " - " : "Scores: ") + getString(R.string.datetime_today)));
		
		// Both graphs need the reversed list: setScoreGraph reads the field and setWoundsizeGraph
		// takes it as a parameter.
		setScoreGraph(score);
		setWoundsizeGraph(consultations, size);
	}

	// OnClick Listener -----------------------------------------------------------------------------------------------
	public void onNextScreen(View view) {
		App.showActivityRecommendation(this);
	}

	private void setScoreGraph(int scoreValue){
		LOGD(logTag, "--- setScoreGraph() ---");
		
		int i;
		
		LOGD(logTag, "-   consultations size: " + consultations.size());
		// Two slots for the fixed points, one per consultation and one for the new score. With two
		// consultations the length is 5: x=1 and x=2 hold 13 and 65, x=3 and x=4 hold the past
		// scores, and x=5 holds the new score.
		GraphView.GraphViewData[] data = new GraphView.GraphViewData[consultations.size() +3];

		data[0] = new GraphView.GraphViewData(1, 13d);
		data[1] = new GraphView.GraphViewData(2, 65d);
		// Add data from given consultations
		for(i = 0; i < consultations.size(); i++) {
			// Convert score string to double
			Double score = Double.parseDouble(consultations.get(i).score);
			LOGD(logTag, "-   score: " + score);
			// Each score string is parsed with Double.parseDouble, which throws on null or
			// non-numeric text.
			data[i +2] = new GraphView.GraphViewData(i +3, score);
		}
		
		LOGE(logTag, "--- NEW scoreValue: " + scoreValue);
		// After the loop, i equals consultations.size(), so the new score fills the last slot at x
		// = size + 3.
		data[i+2] = new GraphView.GraphViewData(i +3, scoreValue);
		
		GraphViewSeries series = new GraphViewSeries(data);
		series.getStyle().color = getResources().getColor(R.color.blue);
		series.getStyle().thickness = 2;

		GraphViewStyle scoreGraphStyle = new GraphViewStyle();
		scoreGraphStyle.setGridColor(getResources().getColor(R.color.black_trans_3));
		scoreGraphStyle.setVerticalLabelsColor(getResources().getColor(R.color.gray));
		scoreGraphStyle.setNumVerticalLabels(5);
		scoreGraphStyle.setTextSize(20);
		scoreGraphStyle.setVerticalLabelsWidth(100);

		// Line graph with an empty title and horizontal labels turned off.
		GraphView graph = new LineGraphView(this, "");
		((LineGraphView) graph).useHorLabel = false;
		graph.addSeries(series);

		graph.setShowLegend(false);
		graph.setLegendWidth(0);
		graph.setScalable(false);
		// Five strings to match the five vertical labels set on the style; the last one is empty.
		graph.setVerticalLabels(new String[] { getString(R.string.result_score_minimal), getString(R.string.result_score_mild), getString(R.string.result_score_moderate), getString(R.string.result_score_critical), "" });
		graph.setGraphViewStyle(scoreGraphStyle);
		graph.setPadding(18, 8, 18, 8);

		LinearLayout layout = (LinearLayout) findViewById(R.id.scoreGraph);
		// Adds a new graph view each call; showResults runs only from onCreate.
		layout.addView(graph);
	}

	private void setWoundsizeGraph(ArrayList<PatientVO.Consultations> consultations, double size){
		LOGD(logTag, "--- setWoundsizeGraph() ---");

		int n = 0;
		// Sized for every consultation plus the new value; consultations without a size leave
		// unused slots at the end, which are cut off before the series is built.
		GraphView.GraphViewData[] data = new GraphView.GraphViewData[consultations.size() + 1];
		
		LOGD(logTag, "-   consultations.size: " + consultations.size());
		LOGD(logTag, "-   consultations: " + consultations.toString());

		// Add data from given consultations
		for(int i = 0; i < consultations.size(); i++) {
			LOGD(logTag, "-   consultation: " + consultations.get(i).toString());
			// Null is checked before StringUtils.isEmpty. Only consultations with a non-empty size
			// string take a slot, and the x values stay consecutive.
			if (consultations.get(i).size != null) {
				LOGD(logTag, "-  consultations.get(i): " + consultations.get(i).size);
				if(!StringUtils.isEmpty(consultations.get(i).size)) {
					// Convert size string to double
					Double value = Double.parseDouble(consultations.get(i).size);
					data[n] = new GraphView.GraphViewData(n +1, value);
					n++;
				}
			}
		}

		LOGE(logTag, "-   Size New: " + size);
		// Rounds to one decimal before plotting, for example 3.46 becomes 3.5. The text shown at
		// the top of the screen uses the unrounded value.
		size = setDecimalFormat(size, "#.#");
		LOGE(logTag, "-   Size New: " + size);
		data[n] = new GraphView.GraphViewData(n + 1, size);

		// Example: past sizes "2.5", null, "" and "1.8" give n = 2, so points (1, 2.5), (2, 1.8)
		// and (3, new size), and the copy has length 3.
		GraphViewSeries series = new GraphViewSeries(Arrays.copyOf(data, n + 1));
		series.getStyle().color = getResources().getColor(R.color.blue);
		series.getStyle().thickness = 2;

		GraphViewStyle woundGraphStyle = new GraphViewStyle();
		// Zero text size and label width, together with the two flags below, leave the bar graph
		// without axis labels.
		woundGraphStyle.setTextSize(0);
		woundGraphStyle.setVerticalLabelsWidth(0);

		GraphView graph = new BarGraphView(this, "");
		((BarGraphView) graph).useVerLabel = false;
		((BarGraphView) graph).useHorLabel = false;
		graph.addSeries(series);

		graph.setShowLegend(false);
		graph.setLegendWidth(0);

		graph.setGraphViewStyle(woundGraphStyle);
		graph.setPadding(0, 0, 0, 0);

		LinearLayout layout = (LinearLayout) findViewById(R.id.woundSizeGraph);
		layout.addView(graph);
		
	}

	/**
	 * Formats the value with the given pattern, then parses the text back with the default-locale
	 * NumberFormat. Both use the device locale, so a German "3,5" reads back as 3.5. With "#.#" a
	 * whole number such as 4.0 formats as "4" and comes back as 4.0.
	 */
	public static double setDecimalFormat(double value, String format) {
		DecimalFormat df;
		df = new DecimalFormat(format);
		NumberFormat decFormat = NumberFormat.getInstance();
		try {
			value = decFormat.parse(df.format(value)).doubleValue();
		} catch (ParseException e) {

		}
		// On a ParseException the value is returned unchanged.
		return value;
	}

}
