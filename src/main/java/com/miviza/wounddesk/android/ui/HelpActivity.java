/*
 * Shows help pages in a WebView, picked from a slide-out menu that holds a HelpListFragment.
 * onCreate checks the login, inflates the layout, commits the fragment into the behind-content
 * menu frame, sends screen-view events and then calls setupSlidingMenu to wire the WebView and the
 * menu listeners. When the menu closes, the page for the index getMsgIndex() reports is loaded
 * from the app's assets; when it opens, the title is hidden. The back key first walks the
 * WebView's history, and an Otto LogoutEvent finishes the screen.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.fragments.HelpListFragment;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;

public class HelpActivity extends SlideBaseActivity {
    private static final String logTag = LogUtils.makeLogTag(HelpActivity.class);

    /**
     * Created while the activity is constructed on the UI thread, so the runnable posted in
     * setupSlidingMenu runs on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as a field so onKeyDown can reach the WebView's history; it is set in setupSlidingMenu,
     * which onCreate calls last.
     */
    private WebView webView;

    /**
     * default constructor, called by the system.
     */
    public HelpActivity() {
        super(R.string.title_activity_help);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        App.auth.checkLogin();

        setContentView(R.layout.activity_help);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_help));

        // setup slide menu
        setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        // mFrag is the inherited menu fragment field; the list gets this activity before the
        // transaction is committed.
        mFrag = new HelpListFragment();
        ((HelpListFragment)mFrag).setFragmentActivity(this);

        t.replace(R.id.menu_frame, mFrag);
        // commit() schedules the replace rather than running it at once, so the fragment is
        // attached on a later main-thread pass.
        t.commit();

        // Send screen name to analytics
        AnalyticsManager.sendScreenView("HelpActivity");

        // Tell Crashlytics which activity the user visited
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("HelpActivity"));

        setupSlidingMenu();
    }

    @Override
    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupSlidingMenu() {
        LogUtils.LOGD(logTag, "--- init() ---");

        // Set some UI references
        final LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
        final WebView webView = (WebView) findViewById(R.id.wv);
        // JavaScript stays off for the local pages, and a plain WebViewClient keeps link loads
        // inside this WebView instead of handing them to another app.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final TextView titleText = (TextView) findViewById(R.id.title_text);

        this.webView = webView;

        getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                LogUtils.LOGD(logTag, "-   onClose: " + getMsgIndex());
                // -1 means no entry is chosen, so the current page and the empty view stay as they
                // are; for index 2 the page loaded is help/help_2.html under the folder named by
                // App.getLocale().
                if(getMsgIndex() != -1) {
                    webView.loadUrl("file:///android_asset/"+ App.getLocale() +"/help/help_"+getMsgIndex()+".html");
                    emptyView.setVisibility(View.GONE);
                }
                // The title comes back on every close, whether or not a page was loaded, undoing
                // the hide done in onOpen.
                titleText.setVisibility(View.VISIBLE);
            }
        });

        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                LogUtils.LOGD(logTag, "-   onOpen");
                titleText.setVisibility(View.GONE);
            }
        });

        // showIndex runs 1000 ms after setup, on the main thread through the shared handler.
        handler.postDelayed(new Runnable(){
            public void run() {
                showIndex();
            }
        }, 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the WebView history while it still has pages; only when none are left does the
        // key fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Removes the menu_help entry from the menu the superclass built; returning true keeps the
        // menu shown.
        super.hideMenuOption(R.id.menu_help);
        return true;
    }

}
