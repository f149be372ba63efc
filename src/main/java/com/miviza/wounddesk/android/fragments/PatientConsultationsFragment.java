/*
 * Shows one patient's plan of care and consultation history as a single scrolling list, or an
 * empty-state icon and message when the patient has neither. onCreateView picks the patient from
 * the shared patient list using the "position" extra of the host activity's intent and stores it
 * in the static patientVO. onActivityCreated then calls setAdapter, which stacks spacers, section
 * headers and the per-section adapters into one MergeAdapter. The plan of care becomes a one-row
 * SimpleAdapter, and each consultation becomes a ConsultationEntry drawn by ConsultationAdapter.
 */
package com.miviza.wounddesk.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.DataUtils;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.PatientVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientConsultationsFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(PatientConsultationsFragment.class);

    private View rootView;

    /**
     * Static, so every instance of this fragment shares one patient; the latest onCreateView
     * overwrites it, and setAdapter and every row builder read it from here.
     */
    public static PatientVO patientVO;
    /**
     * Host activity, taken in onCreateView and used as the context for resources, spacers and
     * adapters.
     */
    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged on each onCreate to both the app's analytics manager and Answers, under the same
        // screen name.
        AnalyticsManager.sendScreenView("PatientConsultationsFragment");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("PatientConsultationsFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_patient, container, false);
        // Taken with each new view: a retained instance gets no onCreate after a rotation.
        mActivity = getActivity();

        // catch sent bundle data
        Bundle arguments = getActivity().getIntent().getExtras();
        // The index comes from the activity's intent extras, not the fragment's own arguments; a
        // missing key reads as 0, which selects the first patient.
        int position = arguments.getInt("position");
        patientVO = App.getPatientsArray().get(position);
        LogUtils.LOGE(TAG, "--- patientVO: " + patientVO.toString());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Don't reset fragment when going back and forth between tab items.
        setRetainInstance(true);

        // Runs only after onCreateView has set rootView, mActivity and patientVO, which setAdapter
        // reads.
        setAdapter();
    }

    public void setAdapter() {

        ListView lv = (ListView) rootView.findViewById(R.id.lv);

        // You can create an ArrayAdapter once and append it to the MergeAdapter
        // as many times as you want.
        MergeAdapter merge_adapter = new MergeAdapter();

        Resources res = mActivity.getResources();

        // add spacer as first item in ListView
        merge_adapter.addView(ViewBuilder.buildSpacerView(mActivity, lv, DisplayConverter.dpToPx(mActivity, 16)));

        // Counts added sections; the spacers are always appended but are not counted.
        int sectionsCount = 0;

        // The section depends on the notes text only; a plan of care with a date but empty notes
        // is not shown.
        if (!patientVO.getPlanOfCare().notes.isEmpty()) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_care)));
            merge_adapter.addAdapter(createPlanOfCareAdapter());
            sectionsCount++;
        }

        if (patientVO.getConsultations().size() > 0) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_treatments)));
            merge_adapter.addAdapter(createConsultationAdapter());
            sectionsCount++;
        }

        // add spacer as last item in ListView
        merge_adapter.addView(ViewBuilder.buildSpacerView(mActivity, lv, DisplayConverter.dpToPx(mActivity, 24)));

        TextView noData = (TextView) rootView.findViewById(R.id.empty_title);

        // With no sections the merge adapter is never attached, and the empty_view layout is made
        // visible with the consultations icon and message instead.
        if (sectionsCount > 0) {
            lv.setTextFilterEnabled(true);
            lv.setAdapter(merge_adapter);
        } else {
            ImageView iconEmptyPatient = (ImageView) rootView.findViewById(R.id.iconEmptyPatient);
            iconEmptyPatient.setImageResource(R.drawable.ic_empty_consultations);
            noData.setText(getString(R.string.patient_empty_consdata));
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.empty_view);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one ConsultationEntry per consultation in list order, turning raw fields into display
     * text; for example, score "0" with an empty level yields score "-", level "-" and no
     * highlight.
     */
    private ConsultationAdapter createConsultationAdapter() {

        LogUtils.LOGE(TAG, "--- getTreatmentsList ---");

        // create the adapter
        ConsultationAdapter consultationsAdapter = new ConsultationAdapter(mActivity);

        String date, nurse;
        String score, level;
        boolean highlighted;

        ArrayList<PatientVO.Consultations> data = patientVO.getConsultations();
        for (int i = 0; i < data.size(); i++) {

            PatientVO.Consultations consultation = data.get(i);

            // date
            nurse = consultation.nurse;
            // The row text is the formatted date, a space, the localized patient_provider_by
            // string, a space, then the nurse name as stored.
            date = DateTimeUtils.getDateYYYYMMDD(consultation.date) + " " + getString(R.string.patient_provider_by) + " " + nurse;

            // score, "0" and "-1" are shown as "-"
            if (consultation.score.equals("0") || consultation.score.equals("-1")) {
                score = "-";
            } else {
                score = consultation.score;
            }

            // level
            if (consultation.level.isEmpty()) {
                level = "-";
            } else {
                // A non-empty level is shown as the text looked up under "code_" plus the raw
                // level; level "A" looks up "code_A".
                level = DataUtils.getCodeString("code_" + consultation.level);
            }

            // highlight level 6.50.4
            highlighted = consultation.level.equals("6.50.4");

            consultationsAdapter.add(new ConsultationEntry(i, date, score, level, highlighted));
        }

        return consultationsAdapter;
    }

    /**
     * Binds the plan-of-care row: map key "date" fills R.id.date and "desc" fills R.id.desc in
     * list_date_desc_item.
     */
    private SimpleAdapter createPlanOfCareAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getPlanOfCareData(),// data
                R.layout.list_date_desc_item, // resource
                new String[]{"date", "desc"}, // array of keys for data item
                new int[]{R.id.date, R.id.desc}); // array resource ids for values
        // from data
        return simpleAdapter;
    }

    /**
     * Returns a one-element list, since a patient has one plan of care; the notes go in unchanged
     * as the description.
     */
    List<Map<String, String>> getPlanOfCareData() {
        List<Map<String, String>> plan_of_care = new ArrayList<Map<String, String>>();

        PatientVO.PlanOfCare planOfCare = patientVO.getPlanOfCare();

        // date
        String date = DateTimeUtils.getDateYYYYMMDD(planOfCare.dateadded);
        // notes
        String desc = planOfCare.notes;

        Map<String, String> listing = new HashMap<String, String>();
        listing.put("date", date);
        listing.put("desc", desc);
        plan_of_care.add(listing);

        return plan_of_care;
    }

    // Helper Class
    private class ConsultationEntry {
        public int index;
        public String date;
        public String score;
        public String level;
        public boolean highlighted;

        public ConsultationEntry(int index, String date, String score, String level, boolean highlighted) {
            this.index = index;
            this.date = date;
            this.score = score;
            this.level = level;
            this.highlighted = highlighted;
        }
    }

    // adapter for list
    public class ConsultationAdapter extends ArrayAdapter<ConsultationEntry> {

        /**
         * Resource id 0 is passed because getView inflates list_treatment_item itself and never
         * uses the superclass layout.
         */
        public ConsultationAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list offers one, so inflation happens only for rows
            // without a view to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_treatment_item, null);
            }

            final TextView tvDate = ((TextView) convertView.findViewById(R.id.date));
            tvDate.setText(getItem(position).date);

            // uncolored
            String level_text = getItem(position).level;

            // colored
            boolean highlighted = getItem(position).highlighted;
            // Only the level part is wrapped in the red font tag; score "12" and level "Foo" give
            // "Score: 12, Level: <font color=...>Foo</font>", so only Foo turns red.
            if (highlighted) {
                level_text = "<font color=\"#CC0000\">" + level_text + "</font>";
            }

            final TextView tvDescription = ((TextView) convertView.findViewById(R.id.desc));
            String description = "Score: " + getItem(position).score + ", Level: " + level_text;
            // The whole line, score and level values included, is parsed as HTML, so markup
            // characters inside those values are interpreted rather than shown literally.
            tvDescription.setText(Html.fromHtml(description));

            return convertView;
        }

    }

}
