/*
 * Collects, in one static call, a support message together with the logged-in user's token and
 * profile and a snapshot of the device. The class has no getters, so the private field names are
 * what a serializer reads as the request's keys.
 */
package com.miviza.wounddesk.android.vo;

import android.app.Activity;
import android.content.Context;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.utils.DeviceUtils;

/**
 * A support ticket: the message with the user and the device it comes from, sent as JSON the
 * way FeedbackVO is.
 */
public class SupportVO {

    private String accessToken;
    private String message;
    private String email;
    private String userId;
    private String firstName;
    private String lastName;
    private String model;
    private String sdk;
    private String network;
    private String country;
    private String language;
    private String deviceId;
    private String version;
    private String screensize;

    /**
     * Like FeedbackVO.getFeedbackVO: requires a logged-in user, and context must be an Activity.
     */
    public static SupportVO getSupportVO(Context context, String message) {
        SupportVO support = new SupportVO();

        support.accessToken = App.auth.getAccessToken();
        support.message = message;

        // getUserData is null after UserVO.clear, so the lines below throw a NullPointerException
        // unless a login has filled the user data.
        TeamVO user = App.getUserVO().getUserData();
        support.email = user.getDefaultMail();
        support.userId = user.getID();
        support.firstName = user.firstname;
        support.lastName = user.lastname;

        support.model = DeviceUtils.getBuildModel();
        support.sdk = DeviceUtils.getBuildVersionRelease();
        support.network = DeviceUtils.getNetwork(context);
        support.country = DeviceUtils.getCountryName(context);
        support.language = DeviceUtils.getLanguage();
        support.deviceId = DeviceID.getID(context);
        // The version is the app name and code joined by a dot; for example, name 2.1 with code 14
        // gives 2.1.14.
        support.version = DeviceUtils.getVersionAppName(context) + "." + DeviceUtils.getVersionAppCode(context);
        // This cast is why the context must be an Activity: any other Context throws
        // ClassCastException here, after all the fields above are already set.
        support.screensize = DeviceUtils.getScreenSize((Activity) context);

        return support;
    }
}
