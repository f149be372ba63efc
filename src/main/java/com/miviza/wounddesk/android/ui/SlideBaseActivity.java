/*
 * Base screen built with a title resource: onCreate checks the login, sets the title, swaps the
 * action bar for a custom logo layout and configures the inherited sliding menu. Menu items route
 * to App navigation helpers, and the stored menu lets subclasses hide or show items later. Index
 * and info actions slide the menu open or closed, and showInfo records an index that getMsgIndex
 * returns. The nested PagerAdapter feeds a ViewPager its fragments in insertion order.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.FeedbackDialog;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/*
 *
 * WOUND BASE ACTIVITY
 *
 */

@SuppressLint("Registered")
public class SlideBaseActivity extends SlidingFragmentActivity {

    private static final String logTag = LogUtils.makeLogTag(SlideBaseActivity.class);

    /**
     * String resource id handed to setTitle in onCreate; it is fixed at construction, so each
     * subclass passes it through its constructor.
     */
    private final int titleRes;
    /**
     * This activity's options menu; hideMenuOption and showMenuOption throw NullPointerException
     * if it has not been created yet.
     */
    private Menu menu;
    /**
     * Set to this at the end of onCreate and read by feedbackClickHandler, so it is null until
     * onCreate has finished.
     */
    private Activity activity;
    /**
     * Assigned in setupSlidingMenu during onCreate; onClickIndex, showIndex and showInfo all
     * depend on it.
     */
    private SlidingMenu slidingMenu;

    protected ListFragment mFrag;

    /**
     * Stays -1 until showInfo stores a value, so getMsgIndex returns -1 when no info was chosen.
     */
    private int msgIndex = -1;

    public SlideBaseActivity(int abTitleRes) {
        titleRes = abTitleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.auth.checkLogin();

        setTitle(titleRes);

        // Any exception inside setupActionBar is caught and reported, so a failing action bar
        // setup does not stop the sliding menu from being configured.
        setupActionBar();
        setupSlidingMenu();

        activity = this;
    }

    private void setupActionBar() {
        try {
            // The platform home view may be absent, hence the null check before hiding its parent.
            final View v = findViewById(android.R.id.home);

            if (v != null) {
                ((View) v.getParent()).setVisibility(View.GONE);    // Hide undefined view Parent
            }

            ActionBar actionBar = getActionBar();
            assert actionBar != null;
            actionBar.setCustomView(R.layout.ab_logo);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } catch (Exception e) {
            // Every exception, including a null action bar, is logged and sent to CrashManager;
            // the activity then keeps the default bar.
            LogUtils.LOGE(logTag, "!!! ERROR: Actionbar: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
        }
    }

    /**
     * Otto calls this for each posted LogoutEvent while this object is registered on the bus, and
     * the screen closes.
     */
    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    private void setupSlidingMenu() {

        // Slide Menu
        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // When the menu is open the content stays visible for actionbar_home_width at the edge;
        // with TOUCHMODE_MARGIN the swipe only starts from the screen margin.
        slidingMenu.setBehindOffsetRes(R.dimen.actionbar_home_width);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(true);
        // Keeps the action bar in place while only the content slides.
        setSlidingActionBarEnabled(false);

    }

    public void setTitleFromActivityLabel(int textViewId, String text) {
        LogUtils.LOGD(logTag, "--- setTitleFromActivityLabel: " + text);
        // A missing view makes findViewById return null, and the text is then silently dropped.
        TextView tv = (TextView) findViewById(textViewId);
        if (tv != null)
            tv.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.LOGD(logTag, "--- onCreateOptionsMenu() ---");

        // Stored before inflating so hideMenuOption and showMenuOption can find items; a subclass
        // overriding this must call super first, or menu is still null.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.LOGD(logTag, "-   onOptionsItemSelected: " + item.getItemId());
        // Each handled id returns true to consume the click; ids not listed fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_feedback:
                // The view argument is not read by feedbackClickHandler, so null is passed.
                feedbackClickHandler(null);
                return true;
            case R.id.menu_guidelines:
                App.showActivityGuidelines(this);
                return true;
            case R.id.menu_help:
                App.showActivityHelp(this);
                return true;
            case R.id.menu_home:
                App.showActivityDashboard(this);
                return true;
            case R.id.menu_info:
                App.showActivityInfos(this);
                return true;
            case R.id.menu_logout:
                App.exit(this);
                return true;
            case R.id.menu_patients:
                App.showActivityPatients(this);
                return true;
            case R.id.menu_settings:
                App.showActivitySettings(this);
                return true;
            case R.id.menu_team:
                App.showActivityTeam(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * findItem returns null for an id not in the inflated menu, and that case is ignored;
     * showMenuOption behaves the same.
     */
    void hideMenuOption(int optionId) {
        MenuItem menuItem = menu.findItem(optionId);
        if (menuItem != null) menuItem.setVisible(false);
    }

    protected void showMenuOption(int optionId) {
        MenuItem menuItem = menu.findItem(optionId);
        if (menuItem != null) menuItem.setVisible(true);
    }

    ///////////////////////////// ACTIONBAR Events ///////////////////////////////////////

    public void onClickHome(View view) {
        goHome(this);
    }

    public void goHome(Context context) {
        // The home button and the menu_home item both end in App.showActivityDashboard from this
        // activity.
        App.showActivityDashboard(this);
    }

    public void onClickIndex(View view) {
        LogUtils.LOGD(logTag, "--- onClickIndex() ---");

        // showBehind slides the content aside to reveal the menu; showIndex does the same for
        // callers without a view.
        slidingMenu.showBehind();
    }

    public void showIndex() {
        LogUtils.LOGD(logTag, "--- showIndex() ---");

        slidingMenu.showBehind();
    }

    public void showInfo(int index) {
        LogUtils.LOGD(logTag, "--- showInfo(): " + index);
        // The index is stored before sliding the content back over the menu, so showInfo(2) makes
        // a later getMsgIndex return 2.
        msgIndex = index;
        slidingMenu.showAbove();
    }

    public void feedbackClickHandler(View view) {
        LogUtils.LOGD(logTag, "--- feedbackClickHandler() ---");

        int color = activity.getResources().getColor(R.color.green);
        FeedbackDialog fd = new FeedbackDialog(activity, color);
        if (null != fd) {
            fd.show();
        }
    }

    ////////////////////////////// TABS /////////////////////////////////////

    public class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Tabs keep insertion order: the third addTab call becomes position 2 in getItem.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final ViewPager viewPager;

        public PagerAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
            super(fragmentManager);
            this.viewPager = viewPager;
            // The adapter binds itself to the pager, so callers only construct it and add tabs.
            this.viewPager.setAdapter(this);
        }


        public void addTab(Fragment tab) {
            fragments.add(tab);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    public int getMsgIndex() {
        LogUtils.LOGD(logTag, "--- getMsgIndex(): " + msgIndex);
        return msgIndex;
    }

}
