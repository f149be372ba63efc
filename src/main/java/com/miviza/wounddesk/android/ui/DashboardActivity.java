/*
 * Shows the home screen of cards that open the app's main sections, starts the idle manager, and
 * binds a notification widget to a notification manager kept in App, which checks an address built
 * from the app domain. A message with what 0 on the static exitHandler sets exitStatus and
 * finishes the screen. While exitStatus is set, onCreate finishes straight away and both UI setup
 * overrides skip their work. The static currentActivity holds the instance from the latest
 * onCreate for getActivity.
 */
package com.miviza.wounddesk.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.notifications.NotificationManager;
import com.miviza.wounddesk.android.notifications.NotificationWidget;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.squareup.otto.Subscribe;

public class DashboardActivity extends BaseActivity
{
    private static final String TAG = LogUtils.makeLogTag(DashboardActivity.class);

    /**
     * Static, so it outlives an instance: the handler sets it, and the next onCreate finishes that
     * new instance and clears it.
     */
    public  static boolean        exitStatus;
    public  static Handler        exitHandler;

    private static Activity currentActivity;

    /**
     * UI REFERENCES
     */
    private NotificationWidget       notificationWidget;


    @Override
    public void onCreate(Bundle bundle)
    {
        LogUtils.LOGD(TAG, "--- onCreate() ---");

        // Created before super.onCreate and replaced on every onCreate, so the static field always
        // points at the newest instance's handler; messages other than 0 are only logged.
        exitHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                LogUtils.LOGD(TAG, "*** handleMessage(" + msg + ") ***");
                super.handleMessage(msg);

                if (msg.what == 0)
                {
                    LogUtils.LOGD(TAG, "-   DashboardActivity.finish()");
                    exitStatus = true;
                    finish();
                }
            }
        };

        super.onCreate(bundle);
        setContentView(R.layout.activity_dashboard);

        App.activeActivity = this;
        currentActivity = this;

        // While the flag is set, the new instance closes at once and clears the flag, skipping the
        // login check, the idle manager and analytics.
        if (exitStatus)
        {
            finish();
            exitStatus = false;
        }
        else
        {
            App.auth.checkLogin();

            App.idleManagerStart();


            AnalyticsManager.sendScreenView("DashboardActivity");
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("DashboardActivity"));
        }


    }

    @Override
    public void setUIReferences()
    {
        // Skipped while exitStatus is set, so a closing screen neither looks up the widget nor
        // runs the base setup.
        if (!exitStatus)
        {
            LogUtils.LOGD(TAG, "--- setUIReferences() ---");
            notificationWidget = (NotificationWidget) findViewById(R.id.notificationWidget);


            super.setUIReferences();
        }
    }

    @Override
    public void initUIReferences()
    {
        // Also skipped while exitStatus is set, so no notification check starts for a closing
        // screen.
        if (!exitStatus)
        {
            LogUtils.LOGD(TAG, "--- initUIReferences() ---");

            setupNotifications();
            super.initUIReferences();
        }
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event)
    {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LogUtils.LOGD(TAG, "--- onCreateOptionsMenu() ---");

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);

        return true;
    }

    private void setupNotifications()
    {
        LogUtils.LOGD(TAG, "--- setNotification ---");

        // Created only when App holds no manager yet; later calls only rebind it to this screen's
        // widget before it checks the address.
        if (App.notificationManager == null)
        {
            App.notificationManager = new NotificationManager(this);
        }

        App.notificationManager.setView(notificationWidget);
        App.notificationManager.setShadow(false);

        LogUtils.LOGD(TAG, "--- NOTIFICATION_URI: " + App.config.APP_DOMAIN + Config.NOTIFICATION_URI);
        App.notificationManager.check(App.config.APP_DOMAIN + Config.NOTIFICATION_URI);
    }

    public void onCardSelected(View view)
    {
        LogUtils.LOGD(TAG, "--- onCardSelected(" + view.getId() + ") ---");

        // Each of the six card ids opens one section; any other id does nothing.
        switch (view.getId())
        {
            case R.id.card_1: App.showActivityPatients(this);  break;
            case R.id.card_2: App.showActivityTeam(this);      break;

            case R.id.card_3: App.showActivityGuidelines(this);      break;
            case R.id.card_4: App.showActivityInfos(this);      break;
            case R.id.card_5: App.showActivityHelp(this);      break;
            case R.id.card_6: App.showActivitySettings(this);  break;
        }
    }

    /**
     * Returns the instance from the latest onCreate, which may already be finished, or null before
     * any onCreate has run.
     */
    public static Activity getActivity()
    {
        return currentActivity;
    }

}
