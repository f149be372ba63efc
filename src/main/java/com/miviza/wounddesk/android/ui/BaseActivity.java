/*
 * Base for the app's screens: shared setup, event-bus registration, options menu navigation and
 * click handlers used from layouts. onCreate records the activity in App.ctx and sets up the
 * action bar. The bus is registered in onResume and unregistered in onPause, so subclasses'
 * subscriber methods get events only while the screen is in front. onStart calls setUIReferences
 * then initUIReferences, and onStop calls saveUIReferences; these are empty hooks for subclasses.
 * Click handlers read text from child views of the clicked view and pass it to IntentUtils.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.FeedbackDialog;
import com.miviza.wounddesk.android.utils.IntentUtils;
import com.miviza.wounddesk.android.utils.LogUtils;

/**
 * Base activity shared by the app's screens: action bar setup, options menu and common click handlers.
 */
@SuppressLint("Registered")
public class BaseActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String logTag = LogUtils.makeLogTag(BaseActivity.class);
    /**
     * This activity's options menu; hiding or showing a menu item fails before the menu was created.
     */
    private Menu optionsMenu;

    /**
     * Keeps this activity as the context for IntentUtils calls and the feedback dialog.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Each new screen overwrites App.ctx, so it points to the most recently created activity.
        App.ctx = this;
        activity = this;
        configureActionBar();

    }

    @Override
    protected void onResume() {
        App.getBus().register(this);

        super.onResume();
    }

    @Override
    public void onStart() {
        // Both hooks run before super.onStart(), so subclass view references are ready when the
        // activity becomes visible.
        setUIReferences();
        initUIReferences();
        super.onStart();
    }

    @Override
    protected void onPause() {
        App.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        saveUIReferences();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press on any screen is reported to App.
        App.onActivity();
    }

    private void configureActionBar() {
        try {
            // If a home view exists, its parent is hidden, removing the default home area from the
            // action bar.
            View id_home = findViewById(android.R.id.home);
            if (id_home != null) {
                View v = (View) id_home.getParent();
                v.setVisibility(View.GONE);
            }

            ActionBar aBar = getActionBar();

            if (aBar != null) {
                aBar.setCustomView(R.layout.ab_logo);
                aBar.setDisplayShowTitleEnabled(false);
                aBar.setDisplayShowCustomEnabled(true);
                aBar.setDisplayHomeAsUpEnabled(false);
                aBar.setHomeButtonEnabled(false);
            }
        } catch (Exception e) {
            LogUtils.LOGE(logTag, "-   Actionbar: " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.LOGD(logTag, "--- onCreateOptionsMenu() ---");
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        LogUtils.LOGD(logTag, "-   onOptionsItemSelected: " + id);

        // Items handled here return true; any other id falls through to the platform's default
        // handling.
        switch (id) {
            case R.id.menu_home:
                App.showActivityDashboard(this);
                break;

            case R.id.menu_info:
                App.showActivityInfos(this);
                break;

            case R.id.menu_help:
                App.showActivityHelp(this);
                break;

            case R.id.menu_guidelines:
                App.showActivityGuidelines(this);
                break;

            case R.id.menu_patients:
                App.showActivityPatients(this);
                break;

            case R.id.menu_team:
                App.showActivityTeam(this);
                break;

            case R.id.menu_feedback:
                // Passes null because the feedback handler never reads its view.
                feedbackClickHandler(null);
                break;

            case R.id.menu_settings:
                App.showActivitySettings(this);
                break;

            case R.id.menu_logout:
                App.exit(this);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onItemClick(final AdapterView<?> list, final View view, final int i, final long l) {
    }

    void hideMenuOption(int resourceId) {
        LogUtils.LOGD(logTag, "--- hideMenuOption() ---");
        // An id missing from the menu is ignored and nothing changes.
        MenuItem item = optionsMenu.findItem(resourceId);
        if (item != null) {
            item.setVisible(false);
        }
    }

    protected void showMenuOption(int resourceId) {
        MenuItem item = optionsMenu.findItem(resourceId);
        if (item != null) {
            item.setVisible(true);
        }
    }

    /**
     * sets the text of the title view with the given resource id
     *
     * @param textId unique resource id of the TextView to set
     * @param value  the string to display
     */
    public void setTitleFromActivityLabel(int textId, String value) {
        TextView tv = (TextView) findViewById(textId);
        // Does nothing when the current layout has no view with that id.
        if (tv != null) {
            tv.setText(value);
        }

    }

    public void onClickHome(View view) {
        goHome(this);
    }

    public void initUIReferences() {
    }

    public void saveUIReferences() {
    }

    public void setUIReferences() {
    }

    public void goHome(final Context context) {
        LogUtils.LOGD(logTag, "-   goHome");
        // The context argument is not used; navigation always starts from this activity.
        App.showActivityDashboard(this);
    }

    public void callClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- callClickHandler() ---");
        TextView tv = (TextView) v.findViewById(R.id.phone_number);
        // The clicked view must contain a phone_number child whose text is a plain String, because
        // getText() is cast to String.
        String phone = (String) tv.getText();
        IntentUtils.onCallPhone(activity, phone);
    }

    public void mailClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- mailClickHandler() ---");
        TextView tv = (TextView) v.findViewById(R.id.email_address);
        // Wrapped in a one-item array because openMail takes a list of recipients.
        String[] email = {(String) tv.getText()};
        IntentUtils.openMail(activity, email, getString(R.string.base_mail_subject), null, null);
    }

    public void shareClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- shareClickHandler() ---");
        IntentUtils.openMail(activity, null, getString(R.string.base_share_title), getString(R.string.base_share_body), null);
    }

    public void feedbackClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- feedbackClickHandler() ---");

        FeedbackDialog dialog = new FeedbackDialog(activity, getResources().getColor(R.color.green));

        if (dialog != null) {
            dialog.show();
        }
    }

    public void webClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- webClickHandler() ---");
        TextView tv = (TextView) v.findViewById(R.id.web_address);
        String address = (String) tv.getText();
        address = address.replaceFirst("^(http://|https://)", "");
        LogUtils.LOGD(logTag, "-   URL: " + address);
        IntentUtils.openWebsite(activity, "http://" + address);
    }

    public void twitterClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- Twitter ClickHandler() ---");
        IntentUtils.openWebsite(activity, "https://mobile.twitter.com/examplelab");
    }

    public void fbClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- Facebook ClickHandler() ---");
        IntentUtils.openWebsite(activity, "https://mobile.facebook.com/examplelab");

    }

    public void googleplayClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- Google Play ClickHandler() ---");
        IntentUtils.openAppStore(activity, "com.miviza.wounddesk.android");
    }

    public void directionClickHandler(final View v) {
        LogUtils.LOGD(logTag, "--- directionClickHandler() ---");
        TextView tvstreet = (TextView) v.findViewById(R.id.street);
        TextView tvcity = (TextView) v.findViewById(R.id.city);
        TextView tvcountry = (TextView) v.findViewById(R.id.country);
        // String.valueOf accepts any CharSequence, unlike the casts above; the three parts are
        // joined with ", " into one query.
        String street = String.valueOf(tvstreet.getText());
        String city = String.valueOf(tvcity.getText());
        String country = String.valueOf(tvcountry.getText());
        IntentUtils.openDirection(activity, street + ", " + city + ", " + country);
    }


}
