/*
 * Sends the app's JSON POST requests and multipart file uploads over a shared OkHttp client, then
 * routes each asynchronous reply into the App's state, the UI and a bus event. Every public entry
 * point follows the same path: log the request, optionally show the shared progress dialog,
 * enqueue a POST through enqueuePost, and in the callback parse the body into a value object. A
 * success flag of 1 leads to the success path, a logout flag of 1 leads to handleLogout, and
 * anything else goes to onHttpError. The static progressDialog, errorDialog, client and Gson
 * instance are shared by all requests in flight. Results reach subscribers as HTTPResponseEvent
 * posts on the main thread.
 */
package com.miviza.wounddesk.android.managers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.vo.AuthVO;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.miviza.wounddesk.android.vo.ResponseVO;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HTTPManager {

    private static final String logTag = LogUtils.makeLogTag(HTTPManager.class);

    /**
     * Request identifiers passed as requestId; getData compares against GET_TEAM_DATA,
     * GET_PATIENTS_DATA and GET_NOTIFICATION_DATA to decide which App state to fill, while the
     * others are only carried through.
     */
    public static final String POST_REGISTRATION_DATA = "postRegistrationData";
    public static final String POST_LOGIN_DATA = "postLoginData";
    public static final String POST_LOGOUT_DATA = "postLogoutData";

    public static final String POST_FEEDBACK_DATA = "postFeedbackData";
    public static final String POST_REPORT_DATA = "postReportData";
    public static final String POST_SUPPORT_DATA = "postSupportData";

    public static final String GET_NOTIFICATION_DATA = "getNotificationData";
    public static final String GET_TEAM_DATA = "getTeamData";
    public static final String GET_PATIENT_DATA = "getPatientData";
    public static final String GET_PROVIDER_DATA = "getProviderData";
    public static final String GET_PATIENTS_DATA = "getPatientsData";

    public static final String POST_CONSULTATION_DATA = "postConsultationData";
    public static final String GET_CONSULTATIONS_DATA = "getConsultationsData";
    public static final String GET_CONSULTATION_DATA = "getConsultationData";

    public static final String POST_LOGGING_DATA = "postLoggingData";

    /**
     * JSON is the body type for sendMessage, getData, login and register; upload instead takes its
     * file's MediaType as a parameter.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final MediaType MEDIA_TYPE_CSV = MediaType.parse("text/csv");

    /**
     * Starts as a plain client with default settings; createClient replaces it with the configured
     * one only when this reference is null.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * One Gson instance is shared by every callback, including callbacks running at the same time
     * on OkHttp threads.
     */
    private static final Gson gson = new Gson();
    /**
     * BODY level logs full request and response bodies, including the login payload that the login
     * method itself keeps out of its own log lines.
     */
    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Only one reference exists for all requests, so a new showProgress call replaces the dialog
     * that dismissProgress will cancel.
     */
    private static ProgressDialog progressDialog;
    /**
     * Holds the most recently created error dialog so showErrorDialog can dismiss it before
     * replacing it.
     */
    private static Dialog errorDialog;

    public HTTPManager() {
        LogUtils.LOGD(logTag, "*** HTTPManager() ***");
    }

    /**
     * Registers the logging interceptor at both the application and network levels, so each
     * exchange is logged twice; timeouts are 60 s to connect, 20 s to write and 30 s to read.
     */
    private static void createClient(){
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(loggingInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds a POST request for the given body and enqueues it, so the callback runs later on an
     * OkHttp worker thread, not on the caller's thread; the returned Call can be used to cancel
     * it.
     */
    private static Call enqueuePost(String url, RequestBody body, Callback callback){

        if (client == null){
            createClient();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * Posts a JSON payload whose reply only needs a success flag; on success it shows successMsg
     * and posts an OK event, and nothing from the reply body is stored.
     */
    public static void sendMessage(
            final Context context,
            final String requestId,
            String url,
            String json,
            String progressMsg,
            final String errorTitle,
            final String successMsg,
            final String errorMsg,
            String contentType,
            final boolean showProgress) {

        LogUtils.LOGD(logTag, "--- sendMessage() ---");

        // Display request data
        LogUtils.LOGD(logTag, "--- REQUEST -------------------------------------");
        LogUtils.LOGE(logTag, "-   URL: " + url);
        LogUtils.LOGE(logTag, "-   JSON: " + json);
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        // The dialog is shown before the request is enqueued, so every exit path of the callback
        // must cancel it, through dismissProgress, onHttpError, handleLogout or parseResponseVO.
        showProgress(context, showProgress, progressMsg);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        enqueuePost(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures and timeouts, where no response exists to close.
                LogUtils.LOGE(logTag, "!!! ERROR: IOException - " + e.getMessage());
                onHttpError(context, errorTitle, errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful means an HTTP status from 200 to 299; a server-level failure inside
                // a 200 reply is caught below by the success field.
                if (response.isSuccessful()) {
                    // The result is kept in a local, so two requests finishing at the same time
                    // each read their own.
                    ResponseVO responseVO = parseResponseVO(context, response, showProgress);

                    // Null comes from Gson when readBody returned null or an empty body; a parse
                    // exception instead leaves the empty ResponseVO built in parseResponseVO.
                    if (responseVO == null) {
                        onHttpError(context, errorTitle, errorMsg);
                    } else {
                        if (responseVO.success == 1) {
                            LogUtils.LOGD(logTag, "-   Data successfully send!");
                            dismissProgress();
                            App.showMessage(successMsg, context);
                            postResultEvent(HTTPResponseEvent.OK, "Data successfully send");
                        } else {
                            // A logout flag in a failed reply ends the session instead of showing
                            // the generic error; handleLogout casts context to Activity, so
                            // callers must pass an Activity.
                            if (responseVO.logout == 1) {
                                handleLogout(context);
                            } else {
                                onHttpError(context, errorTitle, errorMsg);
                            }
                        }
                    }
                } else {
                    // The body is never read on this branch, so it is closed here to release the
                    // connection; on the success branch readBody's string() call closes it.
                    response.close();
                    onHttpError(context, errorTitle, errorMsg);
                }
            }
        });
    }

    /**
     * Same request and reply flow as sendMessage, but on success it copies list or notification
     * data from the reply into App, chosen by requestId; requestId must not be null because equals
     * is called on it.
     */
    public static void getData(
            final Context context,
            final String requestId,
            String url,
            String json,
            String progressMsg,
            final String errorTitle,
            final String successMsg,
            final String errorMsg,
            String contentType,
            final boolean showProgress) {

        LogUtils.LOGD(logTag, "--- getData(" + requestId + ") ---");

        // Display request data
        LogUtils.LOGD(logTag, "--- REQUEST -------------------------------------");
        LogUtils.LOGE(logTag, "-   URL: " + url);
        LogUtils.LOGE(logTag, "-   JSON: " + json);
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        showProgress(context, showProgress, progressMsg);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        enqueuePost(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.LOGE(logTag, "!!! ERROR: IOException - " + e.getMessage());
                onHttpError(context, errorTitle, errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseVO responseVO = parseResponseVO(context, response, showProgress);

                    if (responseVO == null) {
                        onHttpError(context, errorTitle, errorMsg);
                    } else {
                        if (responseVO.success == 1) {
                            LogUtils.LOGD(logTag, "-   Data fetched successfully!");
                            // Team entries are appended to App.teamArray; nothing here clears the
                            // list first, so calling twice with the same data leaves duplicates.
                            if (requestId.equals(GET_TEAM_DATA)){
                                LogUtils.LOGD(logTag, "-   teamData Size: " + responseVO.teamData.size());
                                for (TeamVO teamVO: responseVO.teamData) {
                                    App.teamArray.add(teamVO);
                                }
                            }
                            // The patient list fills App.patientsArray the same way, by appending
                            // without clearing first.
                            if (requestId.equals(GET_PATIENTS_DATA)){
                                LogUtils.LOGD(logTag, "-   patientData Size: " + responseVO.patientData.size());
                                for (PatientVO patientVO: responseVO.patientData) {
                                    App.patientsArray.add(patientVO);
                                }
                            }
                            // Unlike the lists, the notification object replaces the previous one
                            // through App.setNotificationVO.
                            if (requestId.equals(GET_NOTIFICATION_DATA)){
                                LogUtils.LOGD(logTag, "-   notificationData date: " + responseVO.notificationData.date);
                                App.setNotificationVO(responseVO.notificationData);
                            }
                            // App state is updated before the OK event is posted, so subscribers
                            // reacting to the event see the new data.
                            dismissProgress();
                            App.showMessage(successMsg, context);
                            postResultEvent(HTTPResponseEvent.OK, "Data fetched successfully");
                        } else {
                            if (responseVO.logout == 1) {
                                handleLogout(context);
                            } else {
                                onHttpError(context, errorTitle, errorMsg);
                            }
                        }
                    }
                } else {
                    response.close();
                    onHttpError(context, errorTitle, errorMsg);
                }
            }
        });
    }

    /**
     * Signs the user in; on success it stores the token and user data, marks the user logged in
     * and opens the dashboard, and every outcome reports a login event with its success flag to
     * the analytics library.
     */
    public static void login(
            final Context context,
            final String requestId,
            String url,
            String json,
            String progressMsg,
            final String errorTitle,
            final String successMsg,
            final String errorMsg,
            String contentType,
            final boolean showProgress) {

        LogUtils.LOGD(logTag, "--- login() ---");

        // Display request data; the login payload carries credentials and is not logged
        LogUtils.LOGD(logTag, "--- REQUEST -------------------------------------");
        LogUtils.LOGE(logTag, "-   URL: " + url);
        LogUtils.LOGE(logTag, "-   JSON: (not logged)");
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        showProgress(context, showProgress, progressMsg);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        enqueuePost(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure resets the user and registration objects and the logged-in
                // preference, so the app does not behave as signed in after a failed attempt.
                App.getUserVO().clear();
                App.getRegisterVO().clear();
                PrefUtils.setLoggedin(context, false);
                LogUtils.LOGE(logTag, "!!! ERROR: IOException - " + e.getMessage());
                onHttpError(context, errorTitle, errorMsg);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putSuccess(false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Starting from null means a JSON or state error during parsing leaves authVO
                    // null, so the null branch below also runs onHttpError after the parse-error
                    // dialog.
                    AuthVO authVO = null;
                    try {
                        authVO = gson.fromJson(HTTPManager.readBody(response), AuthVO.class);
                    } catch (JsonSyntaxException e) {
                        LogUtils.LOGE(logTag, "!!! Error JsonSyntaxException: " + e.getMessage());
                        CrashManager.getInstance().sendException(e);
                        postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
                        dismissProgress();
                        showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
                    } catch (IllegalStateException e) {
                        LogUtils.LOGE(logTag, "!!! Error IllegalStateException: " + e.getMessage());
                        CrashManager.getInstance().sendException(e);
                        postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
                        dismissProgress();
                        showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
                    }

                    // Reached for an empty or unreadable body and after either parse exception
                    // above.
                    if (authVO == null) {
                        onHttpError(context, errorTitle, errorMsg);
                        LogUtils.LOGE(logTag, "!!! ERROR: " + errorTitle + ", " + errorMsg);
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Login")
                                .putSuccess(false));
                    } else {

                        if (authVO.success == 1) {
                            LogUtils.LOGD(logTag, "-   Successfully signed in");
                            dismissProgress();
                            App.showMessage(successMsg, context);
                            // The stored username and password are blanked right after the token
                            // and user data are saved, so only the token remains for later
                            // requests.
                            PrefUtils.setLoggedin(context, true);
                            App.getUserVO().setUserToken(authVO.token);
                            App.getUserVO().setUserData(authVO.user);
                            App.getUserVO().setUserName("");
                            App.getUserVO().setUserPassword("");
                            App.logedOut = false;
                            // The idle manager is started only after logedOut is cleared; the
                            // Activity cast requires the login to be started from an Activity.
                            App.idleManagerStart();
                            App.showActivityDashboard((Activity) context);
                            postResultEvent(HTTPResponseEvent.OK, "Successfully signed in");
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("Login")
                                    .putSuccess(true));
                        }  else {
                            // The specific error code 1311 replaces the caller's message with
                            // msg_error_failed_oid and passes a null title; any other failure uses
                            // the caller's title and message.
                            if (authVO.errorCode == 1311) {
                                onHttpError(context, null, context.getString(R.string.msg_error_failed_oid));
                            } else {

                                onHttpError(context, errorTitle, errorMsg);
                            }
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("Login")
                                    .putSuccess(false));
                        }
                    }
                } else {
                    // Non-2xx status: the unread body is closed and the attempt is reported as a
                    // failed login.
                    response.close();
                    onHttpError(context, errorTitle, errorMsg);
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("Login")
                            .putSuccess(false));
                }
            }
        });
    }

    /**
     * Registers the app installation; on success it saves the returned secret and id in the
     * register object, marks first launch done and enables the register settings in App.auth.
     */
    public static void register(
            final Context context,
            final String requestId,
            String url,
            String json,
            String progressMsg,
            final String errorTitle,
            final String successMsg,
            final String errorMsg,
            String contentType,
            final boolean showProgress) {

        LogUtils.LOGD(logTag, "--- register() ---");

        // Display request data
        LogUtils.LOGD(logTag, "--- REQUEST -------------------------------------");
        LogUtils.LOGE(logTag, "-   URL: " + url);
        LogUtils.LOGE(logTag, "-   JSON: " + json);
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        showProgress(context, showProgress, progressMsg);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        enqueuePost(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                App.getRegisterVO().clear();
                PrefUtils.setLoggedin(context, false);
                LogUtils.LOGE(logTag, "!!! ERROR: IOException - " + e.getMessage());
                onHttpError(context, errorTitle, errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {

                    // Starting with a new AuthVO means a parse exception leaves this empty
                    // instance rather than null, so execution falls through to the success check
                    // below.
                    AuthVO tokenVO = new AuthVO();
                    try {
                        tokenVO = gson.fromJson(HTTPManager.readBody(response), AuthVO.class);
                    } catch (JsonSyntaxException e) {
                        LogUtils.LOGE(logTag, "!!! Error JsonSyntaxException: " + e.getMessage());
                        CrashManager.getInstance().sendException(e);
                        postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
                        showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
                    } catch (IllegalStateException e) {
                        LogUtils.LOGE(logTag, "!!! Error IllegalStateException: " + e.getMessage());
                        CrashManager.getInstance().sendException(e);
                        postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
                        showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
                    }

                    // Null only when Gson returned null, such as when the body was empty or could
                    // not be read.
                    if (tokenVO == null) {
                        LogUtils.LOGE(logTag, "!!! Error VO == null ");
                        onHttpError(context, errorTitle, errorMsg);
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("RegisterApp")
                                .putSuccess(false));
                    } else if (tokenVO.success == 1) {
                        LogUtils.LOGD(logTag, "-   App successfully registered");
                        // The first-time flag is set and the credentials are stored before the
                        // progress dialog closes and the OK event is posted, so listeners can rely
                        // on them.
                        PrefUtils.setFirstTime(context);
                        App.getRegisterVO().registerSecret = tokenVO.secret;
                        App.getRegisterVO().registerID = tokenVO.id;
                        App.auth.setRegisterSettings(true);
                        dismissProgress();
                        App.showMessage(successMsg, context);
                        postResultEvent(HTTPResponseEvent.OK, "App successfully registered");
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("RegisterApp")
                                .putSuccess(true));
                    }  else {
                        LogUtils.LOGE(logTag, "!!! 1 Error:" + errorTitle);
                        LogUtils.LOGE(logTag, "!!! 1 Error:" + errorMsg);
                        onHttpError(context, errorTitle, errorMsg);
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("RegisterApp")
                                .putSuccess(false));
                    }
                } else {
                    response.close();
                    LogUtils.LOGE(logTag, "!!! 2 Error:" + errorTitle);
                    LogUtils.LOGE(logTag, "!!! 2 Error:" + errorMsg);
                    onHttpError(context, errorTitle, errorMsg);
                    Answers.getInstance().logSignUp(new SignUpEvent()
                            .putMethod("RegisterApp")
                            .putSuccess(false));
                }
            }
        });
    }

    /**
     * Uploads one file as a multipart form together with the given secret; after a confirmed
     * success the local file is deleted, and on any failure it is kept.
     */
    public static void upload(
            final Context context,
            String url,
            final File file,
            final String fileName,
            MediaType mediaType,
            String secret,
            String progressMsg,
            final String errorTitle,
            final String successMsg,
            final String errorMsg,
            String contentType,
            boolean showProgress) {

        LogUtils.LOGD(logTag, "--- upload() ---");

        // Display request data
        LogUtils.LOGD(logTag, "--- REQUEST -------------------------------------");
        LogUtils.LOGE(logTag, "-   URL: " + url);
        LogUtils.LOGE(logTag, "-   FILE: " + fileName);
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        showProgress(context, showProgress, progressMsg);

        // The form carries three parts: the secret, a fixed tag of image_upload, and the file sent
        // under fileName with the given media type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("secret", secret)
                .addFormDataPart("tag", "image_upload")
                .addFormDataPart("file", fileName, RequestBody.create(mediaType, file))
                .build();

        // Copied into a final local because the anonymous callback can only read final or
        // effectively final values, and this parameter is not declared final.
        final boolean showProg = showProgress;

        enqueuePost(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.LOGE(logTag, "!!! ERROR: IOException - " + e.getMessage());
                onHttpError(context, errorTitle, errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseVO responseVO = parseResponseVO(context, response, showProg);
                    if (responseVO == null) {
                        onHttpError(context, errorTitle, errorMsg);
                    } else {
                        if (responseVO.success == 1) {
                            LogUtils.LOGD(logTag, "-   Data successfully send!");
                            dismissProgress();
                            App.showMessage(successMsg, context);
                            postResultEvent(HTTPResponseEvent.OK, "Data successfully send");
                            // Deletion happens only after success == 1 and only if the file still
                            // exists; the result is only logged, so a failed delete leaves the
                            // file in place without an error.
                            if (file.exists()) {
                                LogUtils.LOGD(logTag, "--- file.exists");
                                boolean deleted = file.delete();
                                LogUtils.LOGD(logTag, "--- file.deleted: " + deleted);
                            }
                        } else {
                            if (responseVO.logout == 1) {
                                handleLogout(context);
                            } else {
                                onHttpError(context, errorTitle, errorMsg);
                            }
                        }
                    }
                } else {
                    response.close();
                    onHttpError(context, errorTitle, errorMsg);
                }
            }
        });
    }

    /**
     * Shared failure path: cancels progress, shows errorTitle as a short message, opens the error
     * dialog with errorMsg unless it is null, and posts UNKNOWN_ERROR.
     */
    private static void onHttpError(Context context, String errorTitle, String errorMsg){
        LogUtils.LOGE(logTag, "!!! ERROR - HTTP error");
        LogUtils.LOGE(logTag, "!!! ERROR -  " + errorTitle);
        LogUtils.LOGE(logTag, "!!! ERROR -  " + errorMsg);
        dismissProgress();
        App.showMessage(errorTitle, context);
        showErrorDialog(context, errorMsg);
        postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "HTTP error");
    }

    /**
     * Posts REQUEST_TIMEOUT instead of UNKNOWN_ERROR so subscribers can tell an ended session from
     * other errors, then hands off to App.logout.
     */
    private static void handleLogout(Context context){
        LogUtils.LOGE(logTag, "!!! ERROR - Logout");
        dismissProgress();
        postResultEvent(HTTPResponseEvent.REQUEST_TIMEOUT, "Timeout or token is invalid");
        App.logout((Activity) context);
    }

    /**
     * Reads and parses the body into a ResponseVO and handles parse failures itself: it cancels
     * progress, shows the parse error dialog only when showProgress is true, posts UNKNOWN_ERROR
     * and reports the exception.
     */
    private static ResponseVO parseResponseVO(Context context, Response response, boolean showProgress){
        LogUtils.LOGD(logTag, "--- getResponseVO() ---");

        // A parse exception skips the assignment, so callers get this empty instance instead of
        // null and do not run their own onHttpError for that case.
        ResponseVO responseVO = new ResponseVO();

        try {
            responseVO = gson.fromJson(readBody(response), ResponseVO.class);
        } catch (JsonSyntaxException e) {
            LogUtils.LOGE(logTag, "!!! Error JsonSyntaxException: " + e.getMessage());

            if (progressDialog != null){
                progressDialog.cancel();
            }
            // Background requests started without progress get no dialog on a parse failure, only
            // the event and the crash report.
            if (showProgress) {
                showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
            }
            postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
            CrashManager.getInstance().sendException(e);
        } catch (IllegalStateException e) {
            LogUtils.LOGE(logTag, "!!! Error IllegalStateException: " + e.getMessage());

            if (progressDialog != null){
                progressDialog.cancel();
            }
            if (showProgress) {
                showErrorDialog(context, context.getString(R.string.msg_error_failed_parse_data));
            }
            postResultEvent(HTTPResponseEvent.UNKNOWN_ERROR, "Data is not valid json");
            CrashManager.getInstance().sendException(e);
        }
        return responseVO;
    }

    /**
     * Logs every response header, then reads the full body as a string; an IOException during the
     * read is printed and null is returned.
     */
    private static String readBody(Response response){
        LogUtils.LOGD(logTag, "--- RESPONSE ------------------------------------");
        Headers responseHeaders = response.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            LogUtils.LOGE(logTag, "-   responseHeader: " + responseHeaders.name(i) + ": " + responseHeaders.value(i));
        }
        LogUtils.LOGD(logTag, "-------------------------------------------------");

        String responseBody = null;

        try {
            // string() loads the whole body into memory and closes the response body, so the body
            // can be read only once.
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The body may carry tokens or secrets, so only its length is logged
        LogUtils.LOGE(logTag, "-   body length: " + (responseBody == null ? 0 : responseBody.length()));
        LogUtils.LOGD(logTag, "-------------------------------------------------");
        return responseBody;
    }

    /**
     * The dialog is shown only when progress is requested and a message is given. Otherwise the
     * shared reference is kept, so an older request's dialog can still be cancelled. The context
     * must be an Activity.
     */
    private static void showProgress(Context context, boolean showProgress, String progressMsg) {
        if (showProgress && progressMsg != null) {
            progressDialog = DialogManager.showProgressDialog((Activity) context, null, progressMsg);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Cancels whichever dialog showProgress stored last; it is safe to call when none was shown
     * because of the null check.
     */
    private static void dismissProgress(){
        if (progressDialog != null){
            progressDialog.cancel();
        }
    }

    /**
     * Callbacks run on OkHttp threads, so the event is posted through a main-looper Handler and
     * bus subscribers receive it on the UI thread.
     */
    private static void postResultEvent(final int result, final String message){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                App.getBus().post(new HTTPResponseEvent(result, message));
            }
        });
    }

    /**
     * Does nothing for a null message, which lets callers skip the dialog by passing a null
     * errorMsg.
     */
    private static void showErrorDialog(final Context context, final String msg){
        if (msg == null){return;}
        // The earlier dialog is dismissed at once, but the new one is created later on the main
        // thread, so two quick calls still leave only the last dialog tracked.
        if (errorDialog != null){errorDialog.dismiss();}

        // The dialog is built on the main thread because it is called from OkHttp worker threads;
        // the context must be an Activity for the cast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                errorDialog = DialogManager.showErrorDialog(
                        (Activity) context,
                        context.getString(R.string.msg_error_general),
                        msg,
                        true,
                        null,
                        null,
                        context.getString(R.string.btn_ok),
                        null,
                        null,
                        null);
                if (errorDialog != null) {
                    errorDialog.show();
                    // The border color is set after show(), once the dialog's views exist.
                    DialogManager.setDialogBorderColor(errorDialog, context.getResources().getColor(R.color.green));
                }
            }
        });
    }

}
