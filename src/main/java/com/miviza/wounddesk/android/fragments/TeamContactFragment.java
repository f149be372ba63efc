package com.miviza.wounddesk.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.miviza.wounddesk.android.vo.TeamVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a team member's address, phones, emails and websites as one merged list, or an empty view
 * when no section is shown.
 */
public class TeamContactFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(TeamContactFragment.class);

    private View rootView;
    private ListView listView;

    /**
     * Static and shared across instances. The last created fragment decides which team member
     * every instance renders.
     */
    public static TeamVO teamVO;
    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.sendScreenView("TeamContactFragment");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("TeamContactFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_contact, container, false);
        // Taken with each new view: a retained instance gets no onCreate after a rotation.
        mActivity = getActivity();

        // catch sent bundle data
        Bundle arguments = getActivity().getIntent().getExtras();
        int position = arguments.getInt("position");
        // Throws if the team list no longer has this position.
        teamVO = App.getTeamArray().get(position);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Don't reset fragment when going back and forth between tab items.
        setRetainInstance(true);

        setAdapter();
    }

    /**
     * Inflates against listView so that the header gets the list's layout params. This is why it
     * may only be called after setAdapter() has assigned listView.
     */
    private View createSectionHeader(String text) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mHeaderView = mInflater.inflate(R.layout.section_header,
                listView,
                false);

        TextView title = (TextView) mHeaderView.findViewById(R.id.header_text);
        title.setText(text);
        return mHeaderView;
    }

    public void setAdapter() {

        listView = (ListView) rootView.findViewById(R.id.lv);

        // You can create an ArrayAdapter once and append it to the MergeAdapter
        // as many times as you want.
        MergeAdapter merge_adapter = new MergeAdapter();

        // add spacer as first item in ListView
        merge_adapter.addView(ViewBuilder.buildSpacerView(mActivity, listView, DisplayConverter.dpToPx(mActivity, 16)));

        int sectionsCount = 0;

        // Like the patient profile, the address section depends only on a non-empty city.
        if (!teamVO.getCity().isEmpty()) {
            merge_adapter.addView(createSectionHeader(getString(R.string.team_member_contact_title_address))); // Header
            merge_adapter.addAdapter(createAddressAdapter());
            sectionsCount++;
        }

        if (teamVO.getPhones().size() > 0) {
            SimpleAdapter simpleAdapter = createPhoneAdapter();
            // The phone adapter is built first so that a list whose numbers are all empty does not
            // leave a header without any rows.
            if (simpleAdapter.getCount() > 0) {
                merge_adapter.addView(createSectionHeader(getString(R.string.team_member_contact_title_phone))); // Header
                merge_adapter.addAdapter(simpleAdapter);
                sectionsCount++;
            }
        }

        if (teamVO.getEmails().size() > 0 && !getEmailData().isEmpty()) {
            // Like phones, a list where every address is empty shows no email header.
            merge_adapter.addView(createSectionHeader(getString(R.string.team_member_contact_title_email))); // Header
            merge_adapter.addAdapter(createEmailAdapter());
            sectionsCount++;
        }

        ArrayList<TeamVO.Web> web = teamVO.getWeb();
        LogUtils.LOGD(TAG, "-   WEB: " + teamVO.getWeb());
        LogUtils.LOGD(TAG, "-   WEB > 0: " + (web.size() > 0));
        // The null check logs after web.size() has already been called, so a null list would have
        // thrown before this line.
        LogUtils.LOGD(TAG, "-   WEB empty: " + teamVO.getWeb().isEmpty());
        LogUtils.LOGD(TAG, "-   WEB null: " + (teamVO.getWeb() == null));
        if (web.size() > 0) {
            // Builds the web adapter once just to count its rows, then builds it again to add it.
            // Both instances read the same data.
            if (createWebAdapter().getCount() > 0) {
                merge_adapter.addView(createSectionHeader(getString(R.string.team_member_contact_title_website))); // Header
                merge_adapter.addAdapter(createWebAdapter());
                sectionsCount++;
            }
        }

        // add spacer as last item in ListView
        merge_adapter.addView(ViewBuilder.buildSpacerView(mActivity, listView, DisplayConverter.dpToPx(mActivity, 24)));

        if (sectionsCount > 0) {
            listView.setTextFilterEnabled(true);
            listView.setAdapter(merge_adapter);
        } else {
            // Unlike the patient fragments, only the empty container is shown here. No icon or
            // message text is set.
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.empty_view);
            layout.setVisibility(View.VISIBLE);
        }
    }

    private SimpleAdapter createAddressAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getAddressData(), // data
                R.layout.list_direction_item, // resource
                new String[]{"street", "city", "country"}, // array of keys for data item
                new int[]{R.id.street, R.id.city, R.id.country}); // array resource ids for values from data

        return simpleAdapter;
    }

    /**
     * Always returns one row with all three keys, so every address field is always written.
     */
    public List<Map<String, String>> getAddressData() {
        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>(); // send data as list

        String address_street = teamVO.getStreet();
        String address_zip = teamVO.getZIP();
        // A space follows a present ZIP. For example, a null ZIP with city "Wien" gives "Wien", and
        // an empty ZIP gives " Wien".
        String address_city = (address_zip == null ? "" : address_zip + " ") + teamVO.getCity();
        String address_country = teamVO.getCountryName();

        Map<String, String> item = new HashMap<String, String>();
        item.put("street", address_street);
        item.put("city", address_city);
        item.put("country", address_country);

        addressData.add(item);

        return addressData;
    }

    private SimpleAdapter createPhoneAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getPhoneData(), // data
                R.layout.list_phone_item, // resource
                new String[]{"phoneNumber", "phoneDesc"}, // array of keys for data item
                new int[]{R.id.phone_number, R.id.phone_description}); // array resource ids for values from data

        return simpleAdapter;
    }

    List<Map<String, String>> getPhoneData() {
        List<Map<String, String>> phoneData = new ArrayList<Map<String, String>>(); // send data as list

        ArrayList<TeamVO.Phone> data = teamVO.getPhones();
        for (int i = 0; i < data.size(); i++) {
            TeamVO.Phone phone = data.get(i);
            String number = phone.number;
            String type = phone.type;

            // Unknown types pass through untranslated. A null type throws from the switch.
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


            if (number == null || number.isEmpty()) continue;

            // Each row holds the number and its type
            Map<String, String> item = new HashMap<String, String>();
            item.put("phoneNumber", number);
            item.put("phoneDesc", StringUtils.capitalizeFirstLetter(type));

            phoneData.add(item);
        }

        return phoneData;
    }

    private SimpleAdapter createEmailAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getEmailData(), // data
                R.layout.list_email_item, // resource
                new String[]{"emailAddress", "emailDesc"}, // array of keys for data item
                new int[]{R.id.email_address, R.id.email_description}); // array resource ids for values from data

        return simpleAdapter;
    }

    List<Map<String, String>> getEmailData() {
        List<Map<String, String>> emailData = new ArrayList<Map<String, String>>(); // send data as list

        ArrayList<TeamVO.Email> data = teamVO.getEmails();
        for (int i = 0; i < data.size(); i++) {
            TeamVO.Email mail = data.get(i);
            String address = mail.mail;
            String type = mail.type;

            // Emails here also map "mobile", which the patient email mapping does not.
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

            if (address == null || address.isEmpty()) continue;
            // Each row holds the address and its type
            Map<String, String> item = new HashMap<String, String>();
            item.put("emailAddress", address);
            item.put("emailDesc", StringUtils.capitalizeFirstLetter(type));

            emailData.add(item);
        }

        return emailData;
    }

    private SimpleAdapter createWebAdapter() {
        // create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,
                getWebData(), // data
                R.layout.list_web_item, // resource
                new String[]{"webAddress", "webDesc"}, // array of keys for data item
                new int[]{R.id.web_address, R.id.web_description}); // array resource ids for values from data

        return simpleAdapter;
    }

    /**
     * Rows with a null or empty URL are skipped. The type is shown raw, with only its first letter
     * capitalized.
     */
    List<Map<String, String>> getWebData() {
        List<Map<String, String>> webData = new ArrayList<Map<String, String>>(); // send data as list

        ArrayList<TeamVO.Web> data = teamVO.getWeb();
        for (int i = 0; i < data.size(); i++) {
            TeamVO.Web web = data.get(i);
            String type = web.type;
            String url = web.url;

            if (url == null || url.isEmpty()) continue;

            // Each row holds the url and its type
            Map<String, String> item = new HashMap<String, String>();
            item.put("webAddress", url);
            item.put("webDesc", StringUtils.capitalizeFirstLetter(type));

            webData.add(item);
        }

        return webData;
    }

}
