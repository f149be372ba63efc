/*
 * Shows one patient's history as a single scrolling list. Medication, medical history and wound
 * history each appear as a header plus a SimpleAdapter of date-range rows, merged between two
 * spacer views. onCreateView picks the patient from App.getPatientsArray() using the host intent's
 * position extra and keeps it in the static patientVO, which every row builder reads.
 * onActivityCreated then calls setAdapter, which relies on rootView, mActivity and patientVO and
 * so must run after onCreateView. When all three histories are empty, an empty-state view is shown
 * instead of the list.
 */
package com.miviza.wounddesk.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PatientAmnamneseFragment extends Fragment {

    private static final String logTag = LogUtils.makeLogTag(PatientAmnamneseFragment.class);
    private View rootView;
    /**
     * Static, so every instance shares it, and it holds whichever patient the most recent
     * onCreateView picked.
     */
    public static PatientVO patientVO;
    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // send view info to analytics
        AnalyticsManager.sendScreenView("PatientAmnamneseFragment");

        // send analytics info
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("PatientAmnamneseFragment"));
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get root view
        rootView = inflater.inflate(R.layout.fragment_patient, container, false);
        // Taken with each new view: a retained instance gets no onCreate after a rotation.
        mActivity = getActivity();

        Bundle bundle = this.getActivity().getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, which selects the first patient.
        int position = bundle.getInt("position");

        // The position must be a valid index into the patients array.
        patientVO = App.getPatientsArray().get(position);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);    // Fragment retained across configuration changes

        // The MergeAdapter is rebuilt from scratch on each call, because the list view is a new
        // view after every onCreateView.
        setAdapter();
    }


    public void setAdapter() {
        // Counts only the history sections actually added and not the spacers, so zero means the
        // list would hold nothing but spacers.
        int sections = 0;

        // set up listview
        ListView listView = (ListView) rootView.findViewById(R.id.lv);
        MergeAdapter adapter = new MergeAdapter();
        Resources resources = mActivity.getResources();

        // set top padding view
        View viewSpacerTop = ViewBuilder.buildSpacerView(mActivity, listView, DisplayConverter.dpToPx(mActivity, 16));
        // Spacer heights are given in dp and converted to pixels for the current screen: 16 dp on
        // top and 24 dp at the bottom.
        adapter.addView(viewSpacerTop);

        // medication
        if (patientVO.getMedication().size() > 0) {
            // A section is added only when its list is non-empty, and the sections always appear
            // in the order medication, medical, wounds.
            View viewSH1 = ViewBuilder.buildFragmentSectionHeader(getActivity(), listView, resources.getString(R.string.patient_title_medication));
            adapter.addView(viewSH1);
            adapter.addAdapter(buildMedicationAdapter());
            sections++;
        }

        // medical
        if (patientVO.getMedHistory().size() > 0) {
            View viewSH2 = ViewBuilder.buildFragmentSectionHeader(getActivity(), listView, resources.getString(R.string.patient_title_medical));
            adapter.addView(viewSH2);
            adapter.addAdapter(buildMedicalAdapter());
            sections++;
        }

        // wounds
        if (patientVO.getWoundHistory().size() > 0) {
            View viewSH3 = ViewBuilder.buildFragmentSectionHeader(getActivity(), listView, resources.getString(R.string.patient_title_wound));
            adapter.addView(viewSH3);
            adapter.addAdapter(buildWoundAdapter());
            sections++;
        }

        // set bottom padding view
        View viewSpacerBottom = ViewBuilder.buildSpacerView(mActivity, listView, DisplayConverter.dpToPx(mActivity, 24));
        adapter.addView(viewSpacerBottom);

        // set adapter or show status
        if (sections > 0) {
            listView.setTextFilterEnabled(true);
            listView.setAdapter(adapter);
        } else {
            // When no section was added, the list's adapter is left unset, and the empty-state
            // icon and text from the layout are filled in and made visible.
            ImageView icon = (ImageView) rootView.findViewById(R.id.iconEmptyPatient);
            icon.setImageResource(R.drawable.ic_empty_meddata);
            TextView text = (TextView) rootView.findViewById(R.id.empty_title);
            text.setText(getString(R.string.patient_empty_meddata));
            LinearLayout statusView = (LinearLayout) rootView.findViewById(R.id.empty_view);
            statusView.setVisibility(View.VISIBLE);
        }
    }


// --- medical row items ---------------------------------------------------------------------------


    private SimpleAdapter buildMedicalAdapter() {

        // build data and adapter
        List<Map<String, String>> data = getMedicalData();
        // The from keys map to the view ids in order, so date fills R.id.date and desc fills
        // R.id.desc; the keys must match the ones getMedicalData writes.
        SimpleAdapter medAdapter = new SimpleAdapter(mActivity, data, R.layout.list_date_desc_item, new String[] {"date", "desc"}, new int[] {R.id.date, R.id.desc});

        return medAdapter;
    }

    /**
     * Turns each MedHistory entry into a row map holding a date range and a description chosen by
     * the entry's kind.
     */
    public List<Map<String, String>> getMedicalData() {

        // prepare medical items data
        List<Map<String, String>> medical = new ArrayList<Map<String, String>>();
        ArrayList<PatientVO.MedHistory> medHistoryArray = patientVO.getMedHistory();

        for (int i = 0; i < medHistoryArray.size(); i++) {
            PatientVO.MedHistory medHistoryItem = medHistoryArray.get(i);

            String kind = medHistoryItem.kind;
            String kind_o = medHistoryItem.kind_o;
            String illness = medHistoryItem.illness;
            String illness_o = medHistoryItem.illness_o;
            String hospital = medHistoryItem.hospital;
            String department = medHistoryItem.department;
            String icd_code = medHistoryItem.icd_code;
            String procedure_note = medHistoryItem.procedure_note;
            String date_from = DateTimeUtils.getDateYYYYMMDD(medHistoryItem.date_from);
            String date_to = medHistoryItem.date_to;
            String dateTo;
            // A null, empty or all-zero end date marks the entry as still open, so the row reads
            // start date, a dash, then the localized today label.
            if (date_to != null && !date_to.isEmpty() && !date_to.equals("0000-00-00 00:00:00")) {
                dateTo = DateTimeUtils.getDateYYYYMMDD(date_to);
            } else {
                dateTo = getString(R.string.patient_amnamnese_today);
            }

            String desc = "";
            // kind selects the description pattern; a kind outside these four leaves desc empty,
            // yet the row is still added.
            switch (kind) {
                case "12.1":
                    // For kind 12.1 with illness other, the free text illness_o is shown;
                    // otherwise illness is looked up as code_ plus its value, so illness x reads
                    // code_x.
                    if (illness.equals("other")) {
                        desc = DataUtils.getCodeString("code_" + kind) + ": " + illness_o;
                    } else {
                        desc = DataUtils.getCodeString("code_" + kind) + ": " + DataUtils.getCodeString("code_" + illness);
                    }
                    break;
                case "12.2":
                    // ICD rows use no code lookup: the label, the ICD code, then hospital and
                    // department exactly as stored.
                    desc = getString(R.string.patient_amnamnese_icd) + " " + icd_code + ": " + hospital + ", " + department;
                    break;
                case "12.3":
                    // For example, kind 12.3 shows the text for code_12.3 followed by the
                    // procedure note.
                    desc = DataUtils.getCodeString("code_" + kind) + ": " + procedure_note;
                    break;
                case "other":
                    desc = getString(R.string.patient_amnamnese_other) + ": " + kind_o;
                    break;
            }

            // add row item to medical
            if (!kind.isEmpty()) {
                // Only an empty kind drops the row.
                Map<String, String> datum = new HashMap<String, String>();
                datum.put("date", date_from + " - " + dateTo);
                datum.put("desc", desc);
                medical.add(datum);
            }
        }

        return medical;
    }


// --- wound row items -----------------------------------------------------------------------------


    private SimpleAdapter buildWoundAdapter() {

        // build data and adapter
        List<Map<String, String>> data = getWoundData();
        // The same two keys, date and desc, bind to the same two views as in the medical rows.
        SimpleAdapter woundAdapter = new SimpleAdapter(mActivity, data, R.layout.list_date_desc_item, new String[] {"date", "desc"}, new int[] {R.id.date, R.id.desc});

        return woundAdapter;
    }

    /**
     * Turns each WoundHistory entry into a row map holding a date range and a description taken
     * from its type.
     */
    List<Map<String, String>> getWoundData() {

        // prepare wound items data
        List<Map<String, String>> wounds = new ArrayList<Map<String, String>>();
        ArrayList<PatientVO.WoundHistory> woundHistoryArray = patientVO.getWoundHistory();

        for (int i = 0; i < woundHistoryArray.size(); i++) {
            PatientVO.WoundHistory woundHistoryItem = woundHistoryArray.get(i);

            String type = woundHistoryItem.type;
            String type_o = woundHistoryItem.type_o;
            String date_from = DateTimeUtils.getDateYYYYMMDD(woundHistoryItem.date_from);
            String date_to = woundHistoryItem.date_to;
            String dateTo;
            // An open-ended wound shows the today label as its end date.
            if (date_to != null && !date_to.isEmpty() && !date_to.equals("0000-00-00 00:00:00")) {
                dateTo = DateTimeUtils.getDateYYYYMMDD(date_to);
            } else {
                dateTo = getString(R.string.patient_amnamnese_today);
            }

            String desc = "";
            // A wound of type other shows the label followed by the free text type_o; any other
            // type goes through its code_ lookup, so type t reads code_t.
            if (type.equals("other")) {
                desc = getString(R.string.patient_amnamnese_label_other) + ": " + type_o;
            } else {
                desc = DataUtils.getCodeString("code_" + type);
            }

            // add row item to wounds
            if (!type.isEmpty()) {
                // Reached only for a non-empty type, so entries with an empty type produce no row.
                Map<String, String> datum = new HashMap<String, String>();
                datum.put("date", date_from + " - " + dateTo);
                datum.put("desc", desc);
                wounds.add(datum);
            }
        }

        return wounds;
    }


// --- medication row items ------------------------------------------------------------------------


    private SimpleAdapter buildMedicationAdapter() {

        // build data and adapter
        List<Map<String, String>> data = getMedData();
        // Three keys fill three views in order: date, product and cyclus.
        SimpleAdapter medicationAdapter = new SimpleAdapter(mActivity, data, R.layout.list_medication_item, new String[] {"date", "product", "cyclus"}, new int[] {R.id.date, R.id.product, R.id.cyclus});

        return medicationAdapter;
    }

    public List<Map<String, String>> getMedData() {

        // prepare medication items data
        List<Map<String, String>> medication = new ArrayList<Map<String, String>>();
        ArrayList<PatientVO.Medication> medicationArray = patientVO.getMedication();

        for (int i = 0; i < medicationArray.size(); i++) {
            PatientVO.Medication medicationItem = medicationArray.get(i);

            String product = medicationItem.product;
            // The dosage field fills the cyclus column.
            String cyclus = medicationItem.dosage;
            String date_from = DateTimeUtils.getDateYYYYMMDD(medicationItem.date_from);
            String date_to = medicationItem.date_to;
            String dateTo;
            // An open-ended medication shows the today label as its end date.
            if (date_to != null && !date_to.isEmpty() && !date_to.equals("0000-00-00 00:00:00")) {
                dateTo = DateTimeUtils.getDateYYYYMMDD(date_to);
            } else {
                dateTo = getString(R.string.patient_amnamnese_today);
            }

            // add row item to medication
            if (product != null && !product.isEmpty()) {
                // A row is kept only when a product name is present; the dosage goes into the row
                // as it is, even when null.
                Map<String, String> datum = new HashMap<String, String>();
                datum.put("date", date_from + " - " + dateTo);
                datum.put("product", product);
                datum.put("cyclus", cyclus);
                medication.add(datum);
            }
        }

        return medication;
    }

}
