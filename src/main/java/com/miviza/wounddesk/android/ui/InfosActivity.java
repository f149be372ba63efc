package com.miviza.wounddesk.android.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.BuildConfig;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.VersionUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfosActivity extends BaseActivity {
    private static final String logTag = LogUtils.makeLogTag(InfosActivity.class);

    /**
     * Looked up from the layout near the end of buildContent, just before the merged adapter is
     * attached.
     */
    private ListView listView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        App.auth.checkLogin();

        setContentView(R.layout.activity_infos);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_infos));

        // Send screen name to analytics
        AnalyticsManager.sendScreenView("InfosActivity");

        // Tell Crashlytics which activity the user visited
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("InfosActivity"));

        // Called once, after setContentView, because buildContent looks up the ListView from that
        // layout.
        buildContent();
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    private void buildContent() {

        //--- List Infos
        // Build Merge Adapter
        MergeAdapter mergeAdapter = new MergeAdapter();
        // Side padding of 16 dp and a half step of 8 dp, turned into pixels once for this display.
        int margin = DisplayConverter.dpToPx(this, 16);
        int marginHalf = DisplayConverter.dpToPx(this, 8);

        // use a spacer view/list item to configure some initial space to top
        mergeAdapter.addView(ViewBuilder.buildSpacerView(this, listView, DisplayConverter.dpToPx(this, 16)));

        // Lead Text
        TextView intro = new TextView(this);
        intro.setText(R.string.about_intro);
        intro.setTextAppearance(this.getApplicationContext(), R.style.TextStyle_Info_Lead);
        // Padding is left, top, right, bottom: the lead text gets side margins and a half-margin
        // gap below it, and none above.
        intro.setPadding(margin, 0, margin, marginHalf);
        mergeAdapter.addView(intro);

        // Version
        TextView version = new TextView(this);
        // The build date, fixed, so the date shown beside the build number does not change between
        // runs.
        Date lastUpdateDate = new Date(BuildConfig.BUILD_DATE);
        // BUILD_DATE is taken as epoch milliseconds; SimpleDateFormat uses the device's default
        // time zone, so the same build can show a neighbouring day in different zones.
        String lastUpdateDateStr = new SimpleDateFormat("yyyy-MM-dd").format(lastUpdateDate);
        // The result reads "Version <build>, <yyyy-MM-dd>".
        version.setText("Version " + VersionUtils.getAppBuild(this) + ", " + lastUpdateDateStr);
        version.setTextAppearance(this.getApplicationContext(), R.style.TextStyle_Info_small);
        version.setPadding(margin, 0, margin, 0);
        mergeAdapter.addView(version);

        // Copyright
        String yearStr = DateTimeUtils.getCurrYear(4);
        // The year string fills the placeholder in pref_copyright_summary through String.format;
        // that placeholder must accept a String, or format throws.
        String copyrightStr = String.format(getString(R.string.pref_copyright_summary), yearStr);
        TextView copyright = new TextView(this);
        copyright.setText(copyrightStr);
        copyright.setTextAppearance(this.getApplicationContext(), R.style.TextStyle_Info_small);
        copyright.setPadding(margin, 0, margin, margin);
        mergeAdapter.addView(copyright);

        // Contact Information
        mergeAdapter.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.about_contact_title)));
        mergeAdapter.addAdapter(buildAddressAdapter());
        mergeAdapter.addAdapter(buildEmailAdapter());
        mergeAdapter.addAdapter(buildUrlAdapter());

        // Social
        mergeAdapter.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.about_social_title)));
        // The three social adapters share the key "itemAddress" and the R.id.item_label target;
        // only their layout and string resource differ.
        mergeAdapter.addAdapter(buildTwitterAdapter());
        mergeAdapter.addAdapter(buildFacebookAdapter());
        mergeAdapter.addAdapter(buildShareAdapter());

        mergeAdapter.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.about_feedback_title)));
        mergeAdapter.addAdapter(buildFeedbackAdapter());


        // use a spacer view/list item to configure some space at the bottom
        mergeAdapter.addView(ViewBuilder.buildSpacerView(this, listView, DisplayConverter.dpToPx(this, 24)));

        // get ListView and attach the adapter
        listView= (ListView) findViewById(R.id.lv);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(mergeAdapter);

        //--- End List Infos
    }


    //--- Begin Contact Information ---
    private SimpleAdapter buildAddressAdapter() {
        LogUtils.LOGD(logTag, "--- getAddressList() ---");
        List<Map<String, String>> addressData = getAddressData();
        // SimpleAdapter pairs keys and view ids by position: "name" fills R.id.street, "street"
        // fills R.id.city and "city" fills R.id.country in list_direction_item.
        SimpleAdapter adapter = new SimpleAdapter(this, addressData,
                R.layout.list_direction_item,
                new String[] {"name", "street", "city"},
                new int[] {R.id.street, R.id.city, R.id.country});
        return(adapter);
    }

    /**
     * Returns a new list holding exactly one map and reads the strings again on every call, so the
     * adapter shows a single row.
     */
    List<Map<String, String>> getAddressData() {
        LogUtils.LOGD(logTag, "--- getAddressData() ---");
        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("name", getString(R.string.about_contact_name));
        item.put("street", getString(R.string.about_contact_street));
        item.put("city", getString(R.string.about_contact_city));
        addressData.add(item);

        return(addressData);
    }

    // Build URL List
    private SimpleAdapter buildUrlAdapter() {
        LogUtils.LOGD(logTag, "--- getURLList() ---");
        List<Map<String, String>> addressData = getUrlData();
        // One row whose web_address view shows the about_contact_web string.
        SimpleAdapter adapter = new SimpleAdapter(this, addressData,
                R.layout.list_url_item,
                new String[] {"urlAddress"},
                new int[] {R.id.web_address});
        return(adapter);
    }

    List<Map<String, String>> getUrlData() {
        LogUtils.LOGD(logTag, "--- getURLData() ---");
        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("urlAddress", getString(R.string.about_contact_web));
        addressData.add(item);

        return(addressData);
    }

    // Build Email List
    private SimpleAdapter buildEmailAdapter() {
        LogUtils.LOGD(logTag, "--- getEmailList() ---");
        List<Map<String, String>> addressData = getEmailData();
        // One row whose email_address view shows the about_contact_email string.
        SimpleAdapter adapter = new SimpleAdapter(this, addressData,
                R.layout.list_email_short_item,
                new String[] {"emailAddress"},
                new int[] {R.id.email_address});

        return(adapter);
    }

    List<Map<String, String>> getEmailData() {
        LogUtils.LOGD(logTag, "--- getEmailData() ---");
        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("emailAddress", getString(R.string.about_contact_email));
        addressData.add(item);

        return(addressData);
    }

    //--- End Contact Information ---

    //--- Begin Feedback Information ---
    // Build Feedback List
    private SimpleAdapter buildFeedbackAdapter() {
        LogUtils.LOGD(logTag, "--- getFeedbackList() ---");
        List<Map<String, String>> addressData = getFeedbackData();
        // The feedback text is bound to the R.id.email_address view inside list_feedback_item.
        SimpleAdapter adapter = new SimpleAdapter(this, addressData,
                R.layout.list_feedback_item,
                new String[] {"feedback"},
                new int[] {R.id.email_address});

        return(adapter);
    }

    List<Map<String, String>> getFeedbackData() {
        LogUtils.LOGD(logTag, "--- getFeedbackData() ---");
        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("feedback", getString(R.string.info_feedback_text));
        addressData.add(item);

        return(addressData);
    }

    //--- End Feedback Information ---

    //--- Begin Social Information ---
    // Build the Twitter List
    private SimpleAdapter buildTwitterAdapter() {
        LogUtils.LOGD(logTag, "--- getTwitterList() ---");
        List<Map<String, String>> addressTwitterData = getTwitterData();
        // One row with the about_social_text0 string in item_label.
        SimpleAdapter adapter = new SimpleAdapter(this, addressTwitterData,
                R.layout.list_twitter_item,
                new String[] {"itemAddress"},
                new int[] {R.id.item_label});

        return(adapter);
    }

    List<Map<String, String>> getTwitterData() {
        LogUtils.LOGD(logTag, "--- getTwitterData() ---");

        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("itemAddress", getString(R.string.about_social_text0));
        addressData.add(item);

        return(addressData);
    }

    // Build FB Options
    private SimpleAdapter buildFacebookAdapter() {
        LogUtils.LOGD(logTag, "--- getFacebookList() ---");
        List<Map<String, String>> addressFBData = getFacebookData();
        // One row with the about_social_text1 string in item_label.
        SimpleAdapter adapter = new SimpleAdapter(this, addressFBData,
                R.layout.list_fb_item,
                new String[] {"itemAddress"},
                new int[] {R.id.item_label});

        return(adapter);
    }

    List<Map<String, String>> getFacebookData() {
        LogUtils.LOGD(logTag, "--- getFacebookData() ---");

        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("itemAddress", getString(R.string.about_social_text1));
        addressData.add(item);

        return(addressData);
    }

    // Build Share Options
    private SimpleAdapter buildShareAdapter() {
        LogUtils.LOGD(logTag, "--- getShareList() ---");
        List<Map<String, String>> addressShareData = getShareData();
        // One row with the about_social_text2 string in item_label.
        SimpleAdapter adapter = new SimpleAdapter(this, addressShareData,
                R.layout.list_share_item,
                new String[] {"itemAddress"},
                new int[] {R.id.item_label});

        return(adapter);
    }

    List<Map<String, String>> getShareData() {
        LogUtils.LOGD(logTag, "--- getShareData() ---");

        List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("itemAddress", getString(R.string.about_social_text2));
        addressData.add(item);

        return(addressData);
    }


    //--- End Social Information ---

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.LOGD(logTag, "--- onCreateOptionsMenu() ---");
        super.onCreateOptionsMenu(menu);
        // Removes the menu_info entry after the superclass has built the menu; returning true
        // keeps the menu shown.
        super.hideMenuOption(R.id.menu_info);
        return true;
    }
}
