/*
 * Displays guideline pages from the app's bundled assets in a WebView, picked from a
 * GuidelinesListFragment placed in the sliding menu behind the content. onCreate sets both
 * layouts, places the fragment in menu_frame and then calls setupSlidingMenu, which configures the
 * WebView and the menu's open and close listeners. When the menu closes with an index other than
 * -1, the page for that index under the current locale is loaded and the empty view hidden;
 * opening the menu hides the title. One second after setup showIndex runs, and Back walks the
 * WebView history before leaving.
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
import com.miviza.wounddesk.android.fragments.GuidelinesListFragment;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;

public class GuidelinesActivity extends SlideBaseActivity
{
    private static final String TAG = LogUtils.makeLogTag(GuidelinesActivity.class);


    private WebView webView;

    /**
     * Created with the activity, so its posted tasks run on the main thread.
     */
    private final Handler handler = new Handler();


    /**
     * Passes the title string resource to SlideBaseActivity.
     */
    public GuidelinesActivity()
    {
        super(R.string.title_activity_guidelines);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtils.LOGD(TAG, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        App.activeActivity = this;
        App.auth.checkLogin();

        setContentView(R.layout.activity_guidelines);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_guidelines));

        setBehindContentView(R.layout.menu_frame);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
          // The fragment is given this activity before the transaction places it in menu_frame.
          mFrag = new GuidelinesListFragment();
        ((GuidelinesListFragment)mFrag).setFragmentActivity(this);

        tx.replace(R.id.menu_frame, mFrag);
        tx.commit();

        AnalyticsManager.sendScreenView("GuidelinesActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("GuidelinesActivity"));

        setupSlidingMenu();
    }

    @Override
    @Subscribe
    public void onLogoutEvent(LogoutEvent event)
    {
        finish();
    }

    /**
     * onStart and onStop only call through to the parent.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Hides this screen's own guidelines entry from the menu the parent builds.
        super.hideMenuOption(R.id.menu_guidelines);
        return true;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupSlidingMenu()
    {
        LogUtils.LOGD(TAG, "--- init() ---");

        final LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
        webView = (WebView) findViewById(R.id.wv);

        // JavaScript stays off for the asset pages; setting a plain WebViewClient keeps link
        // navigation inside this WebView, which gives onKeyDown a history to step back through.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        // The transparent background lets the layout behind show through, and the software layer
        // type turns off hardware acceleration for this view only.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final TextView titleText = (TextView) findViewById(R.id.title_text);

        getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener()
        {
            @Override
            public void onClose()
            {
                LogUtils.LOGD(TAG, "-   onClose: " + getMsgIndex());


                // With -1 nothing loads and the empty view stays; with index 3, guideline_3.html
                // is loaded from the guidelines folder of the current locale in the assets.
                if (getMsgIndex() != -1)
                {
                    webView.loadUrl("file:///android_asset/" + App.getLocale() + "/guidelines/guideline_" + getMsgIndex() + ".html");
                    emptyView.setVisibility(View.GONE);
                }

                titleText.setVisibility(View.VISIBLE);
            }
        });

        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener()
        {
            @Override
            public void onOpen()
            {
                LogUtils.LOGD(TAG, "-   onOpen");
                titleText.setVisibility(View.GONE);
            }
        });

        // Calls showIndex once, one second after setup, through the activity's handler.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showIndex();
            }
        }, 1000);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView's history; only when it has no earlier page does the key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
