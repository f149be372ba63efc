package com.miviza.wounddesk.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NetworkUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.utils.VersionUtils;

/**
 * Start screen: clears session state, checks the network, then after a timed wait opens login or
 * registration.
 */
public class SplashActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(SplashActivity.class);

    /**
     * Static so getActivity can hand this instance to other code; it keeps the last splash
     * instance alive until it is replaced.
     */
    private static android.app.Activity activity;

    private TextView versionText;

    private boolean splashActive = true;

    private Thread splashTread;

    /////////////////////////////////////////////////////////////////
    // Activity events
    /////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        resetSession();

        App.activeActivity = this;
        activity = this;

        // Marks the user as logged out every time the splash screen is created.
        PrefUtils.setLoggedin(activity, false);

        AnalyticsManager.sendScreenView("SplashActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("SplashActivity"));
    }

    /**
     * Resets session data: it stops the idle manager, clears login settings
     * and wipes cached treatment data and images.
     */
    private void resetSession() {

        App.idleManagerStop();                      // Reset IdleManager
        // auth may still be null here, so the check keeps the reset from failing on a fresh start.
        if (App.auth != null)
            App.auth.clearLoginSettings(this);                  // Clear LoginSettings completely
        App.clearTreatmentData();
        App.clearImages();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void setUIReferences() {
        LogUtils.LOGD(logTag, "--- setUIReferences() ---");
        versionText = (TextView) findViewById(R.id.version_text);
        super.setUIReferences();
    }

    @Override
    public void initUIReferences() {
        LogUtils.LOGD(logTag, "--- initUIReferences() ---");
        String sAppBuild = "Version " + VersionUtils.getAppBuild(this);
        versionText.setText(sAppBuild);

        // Starts the splash timer only when the network check passes; otherwise the screen stays
        // until onRestart checks again.
        checkNetworkConnection();

        super.initUIReferences();
    }

    /**
     * The wait ends after 6000 ms (60 steps of 100 ms) or as soon as splashActive turns false; the
     * finally block always runs the next step. A timer that is still running is kept, not joined
     * by a second one.
     */
    private void startSplashThread() {
        LogUtils.LOGD(logTag, "--- startSplashThread() ---");
        if (splashTread != null && splashTread.isAlive())
            return;
        splashTread = new Thread() {
            @Override
            public void run() {
                try {

                    int waited = 0;

                    // Splash-Screen for 6 seconds
                    while (splashActive && (waited < 6000)) {
                        sleep(100);
                        // The counter only grows while the splash is active, and the loop test
                        // ends the wait once the flag turns false.
                        if (splashActive) {waited += 100;}
                    }

                } catch (InterruptedException e) {
                    CrashManager.getInstance().sendException(e);
                } finally {
                    // Cleared before posting so startNextActivity's guard lets the switch through.
                    splashActive = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startNextActivity();
                        }
                    });

                }
            }
        }; // splashThread

        splashTread.start();
    }

    protected void startNextActivity() {
        LogUtils.LOGD(logTag, "--- startNextActivity() ---");

        // Blocks the switch while the timer is still running, so only the path that clears the
        // flag moves on, and once the splash is finishing (left with back, or already switched).
        if (splashActive || isFinishing())
            return;

        // Users with saved registration settings go to login, all others to registration.
        if (App.auth.existRegisterSettings()) {
            App.showActivityLogin(this);
        } else {
            App.showActivityRegister(this);
        }

        activity.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back, for example from network settings, repeats the check and starts a new timer
        // if the device is now online and none is running.
        checkNetworkConnection();
    }

    ////////////////////////////////////////////////////////
    // action bar events
    ////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        LogUtils.LOGD(logTag, "*** onBackPressed() ***");
        AnalyticsManager.sendEvent("SplashActivity", "Click", "Exit Splash");
        finish();
        // finish() is already called above; super.onBackPressed also finishes, so the activity is
        // closed both ways.
        super.onBackPressed();
    }

    private void checkNetworkConnection() {
        LogUtils.LOGD(logTag, "--- checkNetworkConnection() ---");

        if (NetworkUtils.isConnected(this, activity, true) ) {
            App.networkChecked = true;          // Set checkNetwork => true
            startSplashThread();
        }
    }

    ////////////////////////////
    // STATIC HELPER Methods
    ////////////////////////////

    public static Activity getActivity() {
        return activity;
    }

}
