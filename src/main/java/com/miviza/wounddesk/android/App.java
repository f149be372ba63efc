/*
 * Holds app-wide state in static fields and sets up shared services when the process starts.
 * onCreate publishes the context and server settings, resets session and treatment data, and
 * builds the HTTP and image clients. It then initializes auth, preferences, crash reporting,
 * analytics and locale in a fixed order, creates the event bus and starts orientation tracking.
 * Sessions end through an idle timer, whose timeout message calls logout; logout and exit both
 * clear login state, stop the timer and rebuild the task at the login or dashboard screen. The
 * static value objects carry the current patient's treatment data between screens until
 * clearTreatmentData replaces them.
 */
package com.miviza.wounddesk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.notifications.NotificationManager;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.sensors.IdleManager;
import com.miviza.wounddesk.android.ui.AssessmentActivity;
import com.miviza.wounddesk.android.ui.CameraActivity;
import com.miviza.wounddesk.android.ui.ClassificationActivity;
import com.miviza.wounddesk.android.ui.DashboardActivity;
import com.miviza.wounddesk.android.ui.GuidelinesActivity;
import com.miviza.wounddesk.android.ui.HelpActivity;
import com.miviza.wounddesk.android.ui.ImageLocationActivity;
import com.miviza.wounddesk.android.ui.InfosActivity;
import com.miviza.wounddesk.android.ui.LoginActivity;
import com.miviza.wounddesk.android.ui.MeasureActivity;
import com.miviza.wounddesk.android.ui.PatientsActivity;
import com.miviza.wounddesk.android.ui.RecommendationActivity;
import com.miviza.wounddesk.android.ui.ReferenceActivity;
import com.miviza.wounddesk.android.ui.RegisterActivity;
import com.miviza.wounddesk.android.ui.ResultActivity;
import com.miviza.wounddesk.android.ui.SettingsActivity;
import com.miviza.wounddesk.android.ui.TeamActivity;
import com.miviza.wounddesk.android.ui.TreatmentActivity;
import com.miviza.wounddesk.android.ui.VitalParametersActivity;
import com.miviza.wounddesk.android.utils.FileUtils;
import com.miviza.wounddesk.android.utils.LocaleUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.ObscuredSharedPreferences;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.utils.VersionUtils;
import com.miviza.wounddesk.android.vo.AlertsVO;
import com.miviza.wounddesk.android.vo.AssessmentVO;
import com.miviza.wounddesk.android.vo.ClassificationVO;
import com.miviza.wounddesk.android.vo.NotificationVO;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.miviza.wounddesk.android.vo.PictureVO;
import com.miviza.wounddesk.android.vo.RegisterVO;
import com.miviza.wounddesk.android.vo.ScoreVO;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.miviza.wounddesk.android.vo.TreatmentVO;
import com.miviza.wounddesk.android.vo.UserVO;
import com.miviza.wounddesk.android.vo.VitalVO;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

/**
 * Application class with static holders for easy access to resources across the whole app.
 */
public class App extends Application {

    private static final String logTag = LogUtils.makeLogTag(App.class);

    /**
     * Set in onCreate and returned by getInstance; it is null until the platform has called
     * onCreate.
     */
    private static Application application;
    /**
     * Application context, set in onCreate. The preference, locale, intent and file helpers here
     * all read it, so none of them work before onCreate has run.
     */
    public static Context ctx;
    /**
     * Locale forced by setLocale. It stays null when the configuration already used the preferred
     * language, and onConfigurationChanged reapplies it only when it is non-null.
     */
    private static Locale currentLocale;

    public static Config config;

    /**
     * Assigned in setPreferences. setLocale and getLocale dereference it without a check, so
     * calling either one earlier throws a NullPointerException.
     */
    private static ObscuredSharedPreferences preferences;
    /**
     * Created by setAuthManager in onCreate. logout and exit call it without a null check.
     */
    public static AuthManager auth;
    /**
     * Non-null only while an idle timer exists. idleManagerStart creates one only when this is
     * null, and idleManagerStop kills it and sets it back to null, so these methods never run two
     * timers at once.
     */
    public static IdleManager idleManager;

    /**
     * Set true by logout, by exit and by idleManagerStop when it stops a running timer. While it
     * is true, idleManagerStart finishes the active activity instead of starting a timer. Nothing
     * in this class sets it back to false.
     */
    public static boolean logedOut;

    /**
     * Fallback target for logout, exit and idleManagerStart when no activity is passed. onCreate
     * resets it to null, and this class assigns it nowhere else.
     */
    public static Activity activeActivity;

    public static Picasso picasso;
    public static OkHttpClient okHttpClient;

    public static boolean networkChecked;

    public static NotificationManager notificationManager;

    /**
     * Created by initBus near the end of onCreate; getBus returns null until then.
     */
    private static Bus bus;

    // Posts toast messages to the main thread.
    private static final Handler toastHandler = new Handler();

    // ArrayList of TeamVO
    public static ArrayList<TeamVO> teamArray = new ArrayList<>();

    // ArrayList of PatientVO of current team
    public static ArrayList<PatientVO> patientsArray = new ArrayList<>();

    // Team
    public static TeamVO teamVO;

    // Patient
    public static PatientVO patientVO = new PatientVO();

    // Vital
    public static VitalVO vitalVO = new VitalVO();

    // Picture, including wound image and body position pic
    public static PictureVO pictureVO = new PictureVO();

    // Wound classification
    public static ClassificationVO classificationVO = new ClassificationVO();

    // Assessment data, wound location
    public static AssessmentVO assessmentVO = new AssessmentVO();

    // Score, results: WQS, ulcerDepth, woundbedCondition
    public static ScoreVO scoreVO = new ScoreVO();

    // Treatment data
    public static TreatmentVO treatmentVO = new TreatmentVO();

    // Alerts data
    public static AlertsVO alertsVO;

    // User profile
    public static UserVO userVO = new UserVO();

    // Register profile
    public static RegisterVO registerVO = new RegisterVO();

    //notifications
    public static NotificationVO notificationVO;

    /**
     * Logs the user out when the idle manager reports a timeout.
     */
    private static final Handler idleHandler = new Handler() {

        // Runs on the looper this handler was bound to when the class loaded. Every message,
        // whatever its content, logs out with a null activity, so logout falls back to
        // activeActivity.
        @Override
        public void handleMessage(Message msg) {
            LOGD(logTag, "--- idle messageHandler() ---");
            logout(null);
        }
    };

    /**
     * Returns the instance stored in onCreate, typed as Application. Calling getInstance before
     * onCreate returns null.
     */
    public static Application getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOGD(logTag, "*** APP() ***");
        LOGD(logTag, "-   logedOut: " + logedOut);

        // Both statics are published first because the helpers called below, such as
        // clearTreatmentData and setPreferences, read ctx.
        application = this;
        ctx = getApplicationContext();

        // The instance goes in the static config field. VERSION, HOST and the domains below are
        // static fields on Config, so setting them affects every reader.
        config = new Config();

        // Read version name
        Config.VERSION = VersionUtils.getAppVersion(ctx);

        // Set API server
        if ("international".equals("france")) {
            // France Prod endpoint
            Config.HOST = "clinic-fr.example";
            Config.APP_DOMAIN = "https://adm.clinic-fr.example/app";
            Config.ADM_DOMAIN = "https://adm.clinic-fr.example";
        } else {
            // International Prod endpoint
            Config.HOST = "clinic-intl.example";
            Config.APP_DOMAIN = "https://app.clinic-intl.example";
            Config.ADM_DOMAIN = "https://adm.clinic-intl.example";
        }

        // Alerts data
        alertsVO = new AlertsVO();

        // A single client, also handed to Picasso's downloader below, so image loading and other
        // users of okHttpClient share its connection pool and settings.
        okHttpClient = new OkHttpClient();

        // Stop any running idle manager on app init
        idleManagerStop();

        // On a cold start auth is still null here; it is only non-null if the process kept an
        // earlier AuthManager. setAuthManager replaces it right after.
        if (auth != null) {
            auth.clearLoginSettings(ctx);
        }

        // No activity is tracked at start. A logout or exit that runs before one is set clears
        // state but starts no new screen.
        activeActivity = null;

        // Replaces the treatment value objects. It also removes the temporary wound image only if
        // pictureVO still names an image.
        clearTreatmentData();

        // The Picasso instance downloads through okHttpClient. It is kept in the static picasso
        // field and is not installed as the library's global singleton.
        picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .build();

        // Order matters. setLocale reads preferences, so setPreferences must run first.
        // setCrashLogger reads prefs through PrefUtils, and setLocale sends an analytics event, so
        // it must follow setAnalytics.
        setAuthManager();
        setPreferences();
        setCrashLogger();
        setAnalytics();
        setLocale();

        // The bus is created after locale and analytics, so any call to getBus during the steps
        // above returns null.
        initBus();

        // The listener is enabled for the life of the process. Its callbacks update this
        // instance's orientation field and notify the registered listeners.
        new MyOrientationEventListener(getApplicationContext()).enable();

        // Debug preffs
        PrefUtils.printPreferences(ctx);

    } // -> onCreate

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run before any class from a secondary dex file is loaded.
        // attachBaseContext runs before onCreate, which makes it the earliest place to call it.
        MultiDex.install(this);
    }

    private static void initBus() {
        bus = new Bus();
    }

    public static Bus getBus() {
        return bus;
    }

    private void setAuthManager() {
        LOGD(logTag, "--- setAuthManager() ---");
        // Replaces any AuthManager left from before, so the one cleared in onCreate is dropped.
        auth = new AuthManager(ctx);
    }

    /**
     * Resets the idle countdown on user activity. It does nothing when no timer runs, such as
     * after logout or before idleManagerStart.
     */
    public static void onActivity() {
        LOGD(logTag, "--- onActivity() ---");
        if (idleManager != null) {
            idleManager.touch();
        }
    }

    public static void idleManagerStart() {
        // Starts the timer once per session: a second call while a timer exists does nothing.
        // After logout it only finishes the active activity, if there is one.
        LOGD(logTag, "--- idleManagerStart() ---");

        if ("international".equals("france")) {
            Config.IDLE_TIMEOUT = 3600000; // 1 hour for France
        }

        // Don't start it if already started or the user is loged out
        if (!logedOut && idleManager == null) {
            // Create and start idle manager
            idleManager = new IdleManager(Config.IDLE_TIMEOUT, idleHandler);
            idleManager.start();
        } else if (logedOut) {
            // Finish the running activity
            LOGD(logTag, "-   user is loged out, finish idle manager...");
            if (activeActivity != null) {
                activeActivity.finish();
            }
        }
    }

    public static void idleManagerStop() {
        LOGD(logTag, "-   idleManagerStop");
        // Stop idle manager
        if (idleManager != null) {
            // logedOut becomes true only when a timer was actually running. A startup call with no
            // timer leaves the flag unchanged.
            idleManager.kill();
            idleManager = null;
            logedOut = true;
        }
    }

    // Kill user session and return to the login screen
    public static void logout(Activity activity) {
        // Teardown runs in this order: logedOut flag, auth settings, idle timer, logged-in
        // preference, then the screen switch. The login intent is launched from the passed
        // activity, or else from activeActivity. If both are null, state is cleared but no login
        // screen starts.
        LOGD(logTag, "***************** logout() *****************");
        LOGD(logTag, "-   activity: " + activity);
        LOGD(logTag, "-   activeActivity: " + activeActivity);

        // Set true on logout
        logedOut = true;

        // Clear login settings from auth manager
        auth.clearLoginSettings(ctx);

        // Stop idle
        idleManagerStop();

        // Set boolean to not be logged in
        PrefUtils.setLoggedin(ctx, false);

        // Close active activity
        if (activity != null) {
            LOGD(logTag, "-   finish: activity");
            activity.finish();
        } else if (activeActivity != null) {
            LOGD(logTag, "-   finish: activeActivity");
            activeActivity.finish();
        }

        // Start Login activity
        Intent intent = new Intent(ctx, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the whole task, so the login screen becomes
        // its only activity and Back cannot return to a screen from the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is the string "true", not a boolean, so the receiving screen has to read it
        // with getStringExtra.
        intent.putExtra("LOGOUT", "true");

        // Check if Activity was provided or retrieved
        if (activity != null) {
            LOGD(logTag, "-   start: activity");
            // startActivity still works on an activity that was just finished, because finish only
            // schedules its destruction.
            activity.startActivity(intent);
        } else if (activeActivity != null) {
            LOGD(logTag, "-   start: activeActivity");
            activeActivity.startActivity(intent);
        }
    }


    // Kill user session and return to the dashboard
    public static void exit(Activity activity) {
        // Matches logout except for three things: the target screen, the missing LOGOUT extra, and
        // the final message to DashboardActivity.exitHandler.
        LOGD(logTag, "***************** exit() *****************");
        LOGD(logTag, "-   activity: " + activity);
        LOGD(logTag, "-   activeActivity: " + activeActivity);

        // Set true on logout
        logedOut = true;

        // Clear login settings from auth manager
        auth.clearLoginSettings(ctx);

        // Stop idle
        idleManagerStop();

        // Set boolean to not be logged in
        PrefUtils.setLoggedin(ctx, false);

        // Close active activity
        if (activity != null) {
            LOGD(logTag, "-   finish: activity");
            activity.finish();
        } else if (activeActivity != null) {
            LOGD(logTag, "-   finish: activeActivity");
            activeActivity.finish();
        }

        // Start DashboardActivity
        Intent intent = new Intent(ctx, DashboardActivity.class);
        // Same flags as logout, so the task is rebuilt with a fresh dashboard as its only
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Check if Activity was provided or retrieved
        if (activity != null) {
            LOGD(logTag, "-   start: activity");
            activity.startActivity(intent);
        } else if (activeActivity != null) {
            LOGD(logTag, "-   start: activeActivity");
            activeActivity.startActivity(intent);
        }

        // Notify DashboardActivity to exit
        try {
            LOGD(logTag, "-   sendEmptyMessage");
            // Sends message code 0 to DashboardActivity's static handler. If that handler is null,
            // the NullPointerException is sent to crash reporting and exit returns normally.
            DashboardActivity.exitHandler.sendEmptyMessage(0);
        } catch (NullPointerException e) {
            CrashManager.getInstance().sendException(e);
        }
    }

    /**
     * Create new SharedPreferences instance from PrefUtils.
     */
    private static void setPreferences() {
        LOGD(logTag, "--- setPreferences() ---");

        // The ObscuredSharedPreferences must be used if data is sensitive.
        // Otherwise use regular SharedPreferences instance
        preferences = ObscuredSharedPreferences.getPrefs(App.ctx, Config.PREF_NAME, Config.PREF_MODE);

        // Set default prefs
        PrefUtils.setDefaultPreferences(App.ctx);
        // Runs on every start, so the terms-of-service flag is stored as accepted on each launch,
        // whatever value was stored before.
        PrefUtils.setTosAccepted(App.ctx, true);
    }


    /**
     * Get shared preferences.
     */
    public static ObscuredSharedPreferences getPreferences() {
        return preferences;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A system configuration change, such as rotation or a new device language, would bring
        // back the device locale. When setLocale has forced a language, it is written back into
        // newConfig and the resources so app strings stay in that language. With currentLocale
        // null, the system configuration is kept.
        LOGD(logTag, "--- onConfigurationChanged() ---");
        super.onConfigurationChanged(newConfig);
        if (currentLocale != null) {
            newConfig.locale = currentLocale;
            Locale.setDefault(currentLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Initialize the crash logger and enable it according to the preferences.
     */
    public static void setCrashLogger() {
        // CrashManager is initialized before any getInstance call. Reports are tagged with the
        // device ID, and sending is turned on or off from the bug-tracker preference.
        LOGD(logTag, "--- setCrashLogger() ---");
        CrashManager.initialize(ctx);
        CrashManager.getInstance().sendUserID(DeviceID.getID(ctx));
        CrashManager.getInstance().enable(PrefUtils.isBugTrackerEnabled(ctx));
    }

    /**
     * Set default language.
     */
    public static void setLocale() {

        // The language is resolved in two reads: the raw preference, seeded on first install, and
        // then PrefUtils.getLocale, whose value decides the configuration.
        LOGD(logTag, "--- setLocale() ---");

        String language;

        // Get language from prefs
        language = preferences.getString(ctx.getString(R.string.pref_language), null);

        // If null -> fall back to the app locale
        LOGD(logTag, "-   language: " + language);
        // On first install the preference is absent. LocaleUtils then picks a language from
        // Config.LOCALE_SET, falling back to Config.LOCALE_DEFAULT, and it is saved before being
        // read back below.
        if (language == null) {
            LOGD(logTag, "-   language is not set");

            // Set App default language for initial install
            language = LocaleUtils.getAppLocale(ctx, Config.LOCALE_SET, Config.LOCALE_DEFAULT);
            // Set locale as pref
            PrefUtils.setLocale(ctx, language);
        }

        // Set locale as application configuration
        Configuration conf = ctx.getResources().getConfiguration();

        // Get language form shared preference
        language = PrefUtils.getLocale(ctx);
        LOGD(logTag, "-   language: " + language);

        // An empty language leaves the configuration untouched. Otherwise the locale is replaced
        // only when the configured language differs. For example, with "fr" stored and the device
        // set to "en", a new Locale("fr") becomes both the JVM default and the resource locale.
        // With "fr" on both sides nothing changes and currentLocale keeps its earlier value.
        if (!"".equals(language))
            if (!conf.locale.getLanguage().equals(language)) {
                Locale locale = currentLocale = new Locale(language);
                Locale.setDefault(locale);
                conf.locale = locale;
                ctx.getResources().updateConfiguration(conf, ctx.getResources().getDisplayMetrics());
            }

        // Report the locale to analytics
        AnalyticsManager.sendEvent("APP", "Click", "Locale: " + language);
    }

    /**
     * Reads the preference directly, with Config.LOCALE_DEFAULT as the default. Before setLocale
     * stores a value, this returns that default rather than the language LocaleUtils would pick.
     */
    public static String getLocale() {
        return preferences.getString(ctx.getString(R.string.pref_language), Config.LOCALE_DEFAULT);
    }

    /**
     * Set analytics
     */
    public static void setAnalytics() {
        LOGD(logTag, "--- setAnalytics() ---");
        AnalyticsManager.prepareAnalytics(ctx.getApplicationContext());
    }

    /**
     * Show a centered toast message on the UIthread.
     */
    public static void showMessage(final String message, final Context context) {
        // Null or empty messages are dropped before anything is posted. The toast is built inside
        // the posted Runnable on toastHandler's thread, so the context passed in must still be
        // usable when the Runnable runs.
        LOGD(logTag, "--- showMessage() ---");

        if (message == null || message.equals(""))
            return;

        toastHandler.post(new Runnable() {

            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Clear treatment data: vitals, picture, classification, assessment, score, treatment and alerts.
     */

    public static void clearTreatmentData() {
        // clearImages has to run first because it checks the current pictureVO.image. Once
        // pictureVO is replaced below, the check would see the fresh object and the temporary file
        // would stay. Team, patient, user, register and notification data are kept.
        LOGD(logTag, "--- clearTreatmentData() ---");

        clearImages();

        // New objects replace the old ones rather than resetting them. A screen that kept a
        // reference from a getter still sees the old values, so it has to fetch again after this
        // call.
        vitalVO = new VitalVO();
        pictureVO = new PictureVO();
        classificationVO = new ClassificationVO();
        assessmentVO = new AssessmentVO();
        scoreVO = new ScoreVO();
        treatmentVO = new TreatmentVO();

        // Alerts data
        alertsVO = new AlertsVO();

        LOGD(logTag, "-   clearTreatmentData finished");
    }

    /**
     * Clear images
     */

    public static void clearImages() {
        // pictureVO.image only decides whether to delete. The deleted file is always the fixed
        // wd-tmp.jpg under ImageManager's internal path, never a path taken from the image field.
        LOGD(logTag, "--- clearImages() ---");

        if (pictureVO.image != null && !pictureVO.image.equals("")) {
            String filepath = ImageManager.getInternalPath(ctx) + "/wd-tmp.jpg";
            File file = new File(filepath);

            // If the file exists, delete it
            if (file.exists()) {
                LOGD(logTag, "--- file.exists");
                // File.delete returns false instead of throwing when deletion fails, and the
                // result is only logged.
                LOGD(logTag, "--- file.deleted: " + file.delete());
            }
        }
    }

    /**
     * Kill application.
     */
    public static void killApp(Context context) {
        // The body clears preferences, stops method tracing and trims the cache; it finishes no
        // activity and ends no process. Only a NumberFormatException is caught and reported, and
        // any other exception reaches the caller.
        LOGD(logTag, "########## killApp() ##########");
        try {
            PrefUtils.clearPreferences();
            Debug.stopMethodTracing();
            FileUtils.trimCache(context);
        } catch (NumberFormatException e) {
            CrashManager.getInstance().sendException(e);
            LOGE(logTag, "!!! Error commiting prefs on kill app", e);
        }
    }

    /**
     * Show Login activity.
     */
    public static void showActivityLogin(Activity activity) {
        // Like every showActivity method, this logs an analytics event and then starts the screen
        // from the given activity, which must not be null. CLEAR_TOP finishes the activities above
        // an existing LoginActivity in the back stack.
        LOGD(logTag, "*** showActivityLogin() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Login");

        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Show Register activity.
     */
    public static void showActivityRegister(Activity activity) {
        // CLEAR_TOP works as it does for login: if a RegisterActivity is already in the back
        // stack, the screens above it are finished.
        LOGD(logTag, "*** showActivityRegister() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Register");

        Intent intent = new Intent(ctx, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Show Camera activity.
     */
    public static void showActivityCamera(Activity activity) {
        // No flags are set, so each call pushes a new CameraActivity onto the current task.
        LOGD(logTag, "*** showActivityCamera() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Camera");

        Intent intent = new Intent(ctx, CameraActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Dashboard activity. CLEAR_TOP pops all of the other Activities before starting the new Activity,
     * SINGLE_TOP reuses the Dashboard if it is already on top.
     */
    public static void showActivityDashboard(Activity activity) {
        LOGD(logTag, "*** showActivityDashboard() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Dashboard");

        Intent intent = new Intent(ctx, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Show Patients activity.
     */
    public static void showActivityPatients(Activity activity) {
        // A plain start, so repeated calls stack several patient list screens.
        LOGD(logTag, "*** showActivityPatients() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Patients");

        Intent intent = new Intent(ctx, PatientsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Team activity.
     */
    public static void showActivityTeam(Activity activity) {
        LOGD(logTag, "*** showActivityTeam() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Team");

        Intent intent = new Intent(ctx, TeamActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Guidelines activity.
     */
    public static void showActivityGuidelines(Activity activity) {
        LOGD(logTag, "*** showActivityGuidelines() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Guidelines");

        Intent intent = new Intent(ctx, GuidelinesActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Info activity.
     */
    public static void showActivityInfos(Activity activity) {
        LOGD(logTag, "*** showActivityInfos() ***");
        // The analytics label is "Info", not the class name, so reports count this screen under
        // that label.
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Info");

        Intent intent = new Intent(ctx, InfosActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Help activity.
     */
    public static void showActivityHelp(Activity activity) {
        LOGD(logTag, "*** showActivityHelp() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Help");

        Intent intent = new Intent(ctx, HelpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Settings activity.
     */
    public static void showActivitySettings(Activity activity) {
        LOGD(logTag, "*** showActivitySettings() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Settings");

        Intent intent = new Intent(ctx, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Assessment activity.
     */
    public static void showActivityAssessment(Activity activity) {
        LOGD(logTag, "*** showActivityAssessment() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Assessment");

        Intent intent = new Intent(ctx, AssessmentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Results activity.
     */
    public static void showActivityResults(Activity activity) {
        LOGD(logTag, "*** showActivityResults() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Results");

        Intent intent = new Intent(ctx, ResultActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Reference activity.
     */

    public static void showActivityReference(Activity activity) {
        LOGD(logTag, "*** showActivityReference() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Reference");

        Intent intent = new Intent(ctx, ReferenceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Classification activity.
     */

    public static void showActivityClassification(Activity activity) {
        LOGD(logTag, "*** showActivityClassification() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Classification");

        Intent intent = new Intent(ctx, ClassificationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Image Location activity.
     */

    public static void showActivityImageLocation(Activity activity) {
        LOGD(logTag, "*** showActivityImageLocation() ***");
        // The analytics label is "Location", so reports count the image location screen under that
        // label.
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Location");

        Intent intent = new Intent(ctx, ImageLocationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Vital Parameters activity.
     */

    public static void showActivityVitalParameters(Activity activity) {
        LOGD(logTag, "*** showActivityVitalParameters() ***");
        // The analytics label is "Parameters", so reports count the vital parameters screen under
        // that label.
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Parameters");

        Intent intent = new Intent(ctx, VitalParametersActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Treatment activity.
     */

    public static void showActivityTreatment(Activity activity) {
        LOGD(logTag, "*** showActivityTreatment() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Treatment");

        Intent intent = new Intent(ctx, TreatmentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Measure activity.
     */

    public static void showActivityMeasure(Activity activity) {
        LOGD(logTag, "*** showActivityMeasure() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Measure");

        Intent intent = new Intent(ctx, MeasureActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Recommendation activity.
     */

    public static void showActivityRecommendation(Activity activity) {
        LOGD(logTag, "*** showActivityRecommendation() ***");
        AnalyticsManager.sendEvent("ShowActivity", "Click", "Recommendation");

        Intent intent = new Intent(ctx, RecommendationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns the application context.
     */
    public static Context getContext() {
        // Returns the application context from onCreate, not the current activity. It suits
        // resources and system services but not dialogs, which need an activity context.
        return ctx;
    }

    // -------------------------------------------------------------------------
    // Getters/Setters of app data
    // -------------------------------------------------------------------------

    public static void setTeamArray(ArrayList<TeamVO> array) {
        // Stores the caller's list as is, so later changes the caller makes to that list show up
        // here too.
        teamArray = array;
    }

    public static ArrayList<TeamVO> getTeamArray() {
        return teamArray;
    }

    public static void setTeamVO(TeamVO vo) {
        // teamVO starts null and stays null until this is called, unlike the patient and treatment
        // objects, which start as empty instances.
        teamVO = vo;
    }

    public static TeamVO getTeamVO() {
        return teamVO;
    }

    public static void setPatientVO(PatientVO vo) {
        // Switching patient leaves the treatment objects as they are; resetting them needs
        // clearTreatmentData.
        patientVO = vo;
    }

    public static PatientVO getPatientVO() {
        return patientVO;
    }

    public static VitalVO getVitalVO() {
        // Returns the current object, which is a new instance after each clearTreatmentData.
        return vitalVO;
    }

    public static UserVO getUserVO() {
        return userVO;
    }

    public static void setUserVO(UserVO vo) {
        userVO = vo;
    }


    public static PictureVO getPictureVO() {
        return pictureVO;
    }

    public static ClassificationVO getClassificationVO() {
        return classificationVO;
    }

    public static AssessmentVO getAssessmentVO() {
        return assessmentVO;
    }

    public static ScoreVO getScoreVO() {
        return scoreVO;
    }

    public static TreatmentVO getTreatmentVO() {
        return treatmentVO;
    }

    public static AlertsVO getAlertsVO() {
        // Null until onCreate first assigns it.
        return alertsVO;
    }

    public static void setPatientsArray(ArrayList<PatientVO> array) {
        patientsArray = array;
    }

    public static ArrayList<PatientVO> getPatientsArray() {
        return patientsArray;
    }

    public static void setNotificationVO(NotificationVO vo) {
        notificationVO = vo;
    }

    public static NotificationVO getNotificationVO() {
        // Null until setNotificationVO is called.
        return notificationVO;
    }

    public static RegisterVO getRegisterVO() {
        return registerVO;
    }

    public static void setRegisterVO(RegisterVO vo) {
        registerVO = vo;
    }

    //------------------------------------------------
    // Interface Orientation Listeners
    //------------------------------------------------

    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * These are instance fields, unlike the static state above, so registering a listener needs
     * the App object, for example getInstance() cast to App. Duplicates are allowed: a listener
     * added twice is called twice per update, and each deregister removes only one occurrence.
     */
    private ArrayList<OrientationChangeListener> orientationListeners = new ArrayList<>();

    public class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        public void onOrientationChanged(int orientation) {
            // Track the last-known orientation (-1 when unknown) and pass it on to all listeners
            App.this.orientation = orientation;

            // Listeners must not register or deregister from inside their callback, because the
            // enhanced for loop over the ArrayList would then throw
            // ConcurrentModificationException.
            for (OrientationChangeListener listener : orientationListeners) {
                listener.onOrientationChanged(orientation);
            }
        }
    }

    /**
     * Global orientation change listener
     */
    public interface OrientationChangeListener {
        /**
         * Called for each sensor reading with the raw angle, not only on switches between portrait
         * and landscape, so implementations filter the angle themselves.
         */
        void onOrientationChanged(int orientation);
    }

    /**
     * Register an OrientationEventListener based listener for all orientation changes
     */
    public void registerOrientationChangeListener(OrientationChangeListener listener) {
        LOGD(logTag, "--- registerOrientationChangeListener() ---");
        orientationListeners.add(listener);
    }

    /**
     * Deregister an OrientationEventListener based listener for all orientation changes
     */
    public void deregisterOrientationChangeListener(OrientationChangeListener listener) {
        LOGD(logTag, "--- deregisterOrientationChangeListener() ---");
        orientationListeners.remove(listener);
    }

    /**
     * Get the last known orientation of the device.
     */
    public int getLastKnownOrientation() {
        LOGD(logTag, "--- getLastKnownOrientation() ---");
        // Returns the angle stored by the last callback, or ORIENTATION_UNKNOWN until the first
        // one arrives.
        return this.orientation;
    }
}
