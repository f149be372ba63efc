/*
 * Shows one patient's contact details (address, phones, emails and free-text notes) as sections of
 * one scrolling list, or an empty-state icon and message when none of them qualify. onCreateView
 * selects the patient from the shared patient list by the "position" extra of the host activity's
 * intent and keeps it in the static patientVO. onActivityCreated then runs setAdapter, which
 * appends each qualifying section's header, plus its adapter or notes view, to one MergeAdapter
 * between two spacers. getPhoneData and getEmailData build the phone and email rows, dropping
 * entries without a value and replacing known type names with localized labels.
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
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.PatientVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientProfileFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(PatientProfileFragment.class);

    private View rootView;

    /**
     * Static and separate from the consultations fragment's field; all instances of this class
     * share it, and each onCreateView replaces it.
     */
    public static PatientVO patientVO;
    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged on each onCreate to both the app's analytics manager and Answers, under the same
        // screen name.
        AnalyticsManager.sendScreenView("PatientProfileFragment");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("PatientProfileFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_patient, container, false);
        // Taken with each new view: a retained instance gets no onCreate after a rotation.
        mActivity = getActivity();

        // catch sent bundle data
        Bundle arguments = getActivity().getIntent().getExtras();
        // Read from the activity's intent extras, not the fragment's arguments; a missing key
        // reads as 0 and selects the first patient.
        int position = arguments.getInt("position");
        patientVO = App.getPatientsArray().get(position);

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

        // Counts added sections; the spacers are always appended but never counted.
        int sectionsCount = 0;

        // The address section depends on the city alone; a patient with a street and country but
        // an empty city shows no address.
        if (!patientVO.getCity().isEmpty()) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_address)));
            SimpleAdapter simpleAdapter = createAddressAdapter();
            LogUtils.LOGD(TAG, "-   simpleAdapter num: " + simpleAdapter.getCount());
            merge_adapter.addAdapter(simpleAdapter);
            sectionsCount++;
        }

        // getPhoneData runs here for the test and again inside createPhoneAdapter, so the row list
        // is built twice from the same patientVO.
        ArrayList<PatientVO.Phone> phones = patientVO.getPhones();
        // The section shows when any phone has a number; entries without one give no row.
        if (phones.size() > 0 && !getPhoneData().isEmpty()) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_phone))); // Header
            merge_adapter.addAdapter(createPhoneAdapter());
            sectionsCount++;
        }

        ArrayList<PatientVO.Email> emails = patientVO.getEmails();
        // Uses the same rule as phones.
        if (emails.size() > 0 && !getEmailData().isEmpty()) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_email)));
            merge_adapter.addAdapter(createEmailAdapter());
            sectionsCount++;
        }

        // notes is compared with equals, so it must not be null; any other non-empty text, even
        // only spaces, adds the section as a single view from ViewBuilder rather than an adapter.
        if (!patientVO.notes.equals("")) {
            merge_adapter.addView(ViewBuilder.buildFragmentSectionHeader(getActivity(), lv, res.getString(R.string.patient_title_notes)));
            String notes = patientVO.notes;
            merge_adapter.addView(ViewBuilder.buildFragmentListNotes(getActivity(), lv, notes));
            sectionsCount++;
        }

        // add spacer as last item in ListView
        merge_adapter.addView(ViewBuilder.buildSpacerView(mActivity, lv, DisplayConverter.dpToPx(mActivity, 24)));

        TextView noData = (TextView) rootView.findViewById(R.id.empty_title);

        // With no sections the adapter is never attached, and empty_view is shown with the contact
        // icon and the empty-profile message.
        if (sectionsCount > 0) {
            lv.setTextFilterEnabled(true);
            lv.setAdapter(merge_adapter);
        } else {
            ImageView iconEmptyPatient = (ImageView) rootView.findViewById(R.id.iconEmptyPatient);
            iconEmptyPatient.setImageResource(R.drawable.ic_empty_contact);
            noData.setText(getString(R.string.patient_empty_profile));
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.empty_view);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a one-row adapter whose key and view-id arrays hold only the address parts that have
     * text, so absent parts leave their views unbound. For street null, ZIP "1010", city "Wien"
     * and country "Austria", the map is {city: "1010 Wien", country: "Austria"}, the keys are
     * ["city", "country"] and the ids are [R.id.city, R.id.country].
     */
    private SimpleAdapter createAddressAdapter() {
        // create the adapter
        List<Map<String, String>> itemData = new ArrayList<Map<String, String>>();

        String address_street = patientVO.getStreet();
        // A non-null ZIP is followed by one space, so ZIP "1010" and city "Wien" give "1010 Wien",
        // while a null ZIP gives just "Wien".
        String address_zip = (patientVO.getZIP() == null) ? "" : patientVO.getZIP() + " ";
        // setAdapter calls this only after checking that the city is non-empty, so address_city
        // has text and the city key is put on that path.
        String address_city = address_zip + patientVO.getCity();
        String address_country = patientVO.getCountryName();

        // Single row
        Map<String, String> groupData = new HashMap<String, String>();

        // Street
        if (address_street != null && !address_street.equals("")) {
            groupData.put("street", address_street);
        }
        // City
        if (!address_city.equals("")) {
            groupData.put("city", address_city);
        }
        // Country
        if (address_country != null && !address_country.equals("")) {
            groupData.put("country", address_country);
        }

        itemData.add(groupData);

        // The arrays are sized from the map, and the second pass repeats the same three tests in
        // the same order, so slots 0 to size-1 are each filled once and every key stays paired
        // with its view id.
        String[] groups = new String[groupData.size()];
        int[] groupField = new int[groupData.size()];
        int iter = 0;

        // Street
        if (address_street != null && !address_street.equals("")) {
            groups[iter] = "street";
            groupField[iter] = R.id.street;
            iter++;
        }
        // City
        if (!address_city.equals("")) {
            groups[iter] = "city";
            groupField[iter] = R.id.city;
            iter++;
        }

        // Country
        if (address_country != null && !address_country.equals("")) {
            // iter is not advanced here because country is the last possible slot.
            groups[iter] = "country";
            groupField[iter] = R.id.country;
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                itemData,
                R.layout.list_direction_item,
                groups, // array of keys for data item
                groupField); // array resource ids for values from data

        return simpleAdapter;
    }

    /**
     * Binds each phone row: key "phoneNumber" fills R.id.phone_number and "phoneDesc" fills
     * R.id.phone_description in list_phone_item.
     */
    private SimpleAdapter createPhoneAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getPhoneData(), // data
                R.layout.list_phone_item, // resource
                new String[]{"phoneNumber", "phoneDesc"}, // array of keys for data item
                new int[]{R.id.phone_number, R.id.phone_description}); // array resource ids for values
        // from data
        return simpleAdapter;
    }

    /**
     * Rows keep the order of the patient's phones; for [{type "mobile", number "555"}, {type
     * "fax", number ""}] the result is one row holding "555" and the localized mobile label.
     */
    List<Map<String, String>> getPhoneData() {
        List<Map<String, String>> phoneData = new ArrayList<Map<String, String>>(); // send data as list

        ArrayList<PatientVO.Phone> data = patientVO.getPhones();
        for (int i = 0; i < data.size(); i++) {
            PatientVO.Phone phone = data.get(i);
            String type = phone.type;
            String number = phone.number;

            // Known types become localized labels, and any other type passes through unchanged; a
            // switch on a null String throws, so each phone needs a type.
            switch (type) {
                case "work":
                    type = getString(R.string.list_type_work);
                    break;
                case "mobile":
                    type = getString(R.string.list_type_mobile);
                    break;
                case "home":
                    type = getString(R.string.list_type_home);
                    break;
            }

            // The skip comes after the type lookup, so even a phone without a number must have a
            // non-null type.
            if (number == null || number.isEmpty()) continue;

            // Each row holds the number and its type
            Map<String, String> item = new HashMap<String, String>();
            item.put("phoneNumber", number);
            item.put("phoneDesc", StringUtils.capitalizeFirstLetter(type));

            phoneData.add(item);
        }

        return phoneData;
    }

    /**
     * Binds each email row: key "emailAddress" fills R.id.email_address and "emailDesc" fills
     * R.id.email_description in list_email_item.
     */
    private SimpleAdapter createEmailAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getEmailData(), // data
                R.layout.list_email_item, // resource
                new String[]{"emailAddress", "emailDesc"}, // array of keys for data item
                new int[]{R.id.email_address, R.id.email_description}); // array resource ids for values
        // from data
        return simpleAdapter;
    }

    /**
     * Rows keep the order of the patient's emails, one per entry with a non-empty address.
     */
    List<Map<String, String>> getEmailData() {
        List<Map<String, String>> emailData = new ArrayList<Map<String, String>>(); // send data as list

        ArrayList<PatientVO.Email> data = patientVO.getEmails();
        for (int i = 0; i < data.size(); i++) {
            PatientVO.Email mail = data.get(i);
            String type = mail.type;
            String address = mail.mail;

            // Only "work" and "home" are localized here; type "mobile" stays the raw string
            // "mobile" when passed to StringUtils.capitalizeFirstLetter. A null type throws at
            // this equals call.
            if (type.equals("work")) {
                type = getString(R.string.list_type_work);
            } else if (type.equals("home")) {
                type = getString(R.string.list_type_home);
            }

            // Null or empty addresses give no row, so a list of only such entries makes
            // getEmailData empty and hides the email section.
            if (address == null || address.isEmpty()) continue;

            // Each row holds the address and its type
            Map<String, String> item = new HashMap<String, String>();
            item.put("emailAddress", address);
            item.put("emailDesc", StringUtils.capitalizeFirstLetter(type));

            emailData.add(item);
        }

        return emailData;
    }

}
