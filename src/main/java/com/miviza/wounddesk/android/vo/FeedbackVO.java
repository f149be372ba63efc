/*
 * Gathers a feedback message together with the current user's identity, the access token and a
 * snapshot of device facts, all stored as strings. getFeedbackVO creates an instance and fills
 * every field from App, DeviceID and DeviceUtils in one pass. clear resets the same fields to
 * null. The remaining methods are plain accessors.
 */
package com.miviza.wounddesk.android.vo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.utils.DeviceUtils;
import com.miviza.wounddesk.android.utils.LogUtils;

public class FeedbackVO {

    private static final String TAG = LogUtils.makeLogTag(FeedbackVO.class);

    /**
     * Every field is a String, including the feature flags and the version.
     */
    private String accessToken;
    private String kind;
    private String message;
    private String email;
    private String userId;
    private String model;
    private String sdk;
    private String network;
    private String country;
    private String language;
    private String deviceId;
    private String camera;
    private String autofocus;
    private String wifi;
    private String version;
    private String screensize;
    private String firstName;
    private String lastName;

    /**
     * Nulls all eighteen data fields so the instance can be refilled; the static TAG is untouched.
     */
    public void clear() {
        accessToken = null;
        kind = null;
        message = null;
        email = null;
        userId = null;
        model = null;
        sdk = null;
        network = null;
        country = null;
        language = null;
        deviceId = null;
        camera = null;
        autofocus = null;
        wifi = null;
        version = null;
        screensize = null;
        firstName = null;
        lastName = null;
    }

    /**
     * The context must be an Activity, because the screen-size step casts it, and a plain Context
     * throws ClassCastException there. App.auth and App.getUserVO() with its user data must
     * already be set up, since the code reads them without null checks.
     */
    public static FeedbackVO getFeedbackVO(Context context, String kind, String message, String email) {
        FeedbackVO feedback = new FeedbackVO();

        // The token is read once here, so a later change to App.auth's token doesn't reach this
        // object.
        feedback.setAccessToken(App.auth.getAccessToken());
        feedback.setKind(kind);
        feedback.setMessage(message);
        feedback.setEmail(email);

        feedback.setUserId(App.getUserVO().getUserData().getID());
        feedback.setModel(DeviceUtils.getBuildModel());
        feedback.setSDK(DeviceUtils.getBuildVersionRelease());
        feedback.setNetwork(DeviceUtils.getNetwork(context));
        feedback.setCountry(DeviceUtils.getCountryName(context));
        feedback.setLanguage(DeviceUtils.getLanguage());
        feedback.setDeviceId(DeviceID.getID(context));
        // String.valueOf turns each feature check's result into text; a boolean becomes "true" or
        // "false".
        feedback.setCamera(String.valueOf(DeviceUtils.isFeatureAvailable(context, PackageManager.FEATURE_CAMERA)));
        feedback.setAutofocus(String.valueOf(DeviceUtils.isFeatureAvailable(context, PackageManager.FEATURE_CAMERA_AUTOFOCUS)));
        feedback.setWIFI(String.valueOf(DeviceUtils.isFeatureAvailable(context, PackageManager.FEATURE_WIFI)));
        // Joins the app version name and code with a dot; for example, name "2.1" and code 14 give
        // "2.1.14".
        feedback.setVersion(DeviceUtils.getVersionAppName(context) + "." + DeviceUtils.getVersionAppCode(context));
        feedback.setScreensize(DeviceUtils.getScreenSize((Activity) context));
        feedback.setFirstName(App.getUserVO().getUserData().firstname);
        feedback.setLastName(App.getUserVO().getUserData().lastname);

        return feedback;
    }

    /**
     * The accessors below store and return values unchanged, and none of them validates or trims
     * its input.
     */
    public void setAccessToken(String value) {
        accessToken = value;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setKind(String value) {
        kind = value;
    }

    public String getKind() {
        return kind;
    }

    public void setMessage(String value) {
        message = value;
    }

    public String getMessage() {
        return message;
    }

    public void setEmail(String value) {
        email = value;
    }

    public String getEmail() {
        return email;
    }

    public void setUserId(String value) {
        userId = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setModel(String value) {
        model = value;
    }

    public String getModel() {
        return model;
    }

    public void setSDK(String value) {
        sdk = value;
    }

    public String getSDK() {
        return sdk;
    }

    public void setNetwork(String value) {
        network = value;
    }

    public String getNetwork() {
        return network;
    }

    public void setCountry(String value) {
        country = value;
    }

    public String getCountry() {
        return country;
    }

    public void setLanguage(String value) {
        language = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setCamera(String value) {
        camera = value;
    }

    public String getCamera() {
        return camera;
    }

    public void setAutofocus(String value) {
        autofocus = value;
    }

    public String getAutofocus() {
        return autofocus;
    }

    public void setWIFI(String value) {
        wifi = value;
    }

    public String getWIFI() {
        return wifi;
    }

    public void setVersion(String value) {
        version = value;
    }

    public String getVersion() {
        return version;
    }

    public void setScreensize(String value) {
        screensize = value;
    }

    public String getScreensize() {
        return screensize;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public String getLastName() {
        return lastName;
    }
}
