package com.miviza.wounddesk.android.vo;

/**
 * The logged-in user. Sent as user_data of the login request, so the field names are that
 * request's keys: userName and userPassword until the login succeeds, then the token and the
 * user's data from the reply.
 */
public class UserVO {

    /**
     * These names are the login request's keys; renaming one changes what the server receives.
     */
    private String userName;
    private String userPassword;
    private String userToken;
    private TeamVO userData;

    /**
     * Sets every field to null, as after logout.
     */
    public void clear() {
        // Password and token go too, so nothing from the old session can be sent again.
        userName = null;
        userPassword = null;
        userToken = null;
        userData = null;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public void setUserPassword(String value) {
        userPassword = value;
    }

    public void setUserToken(String value) {
        userToken = value;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Set from the login reply; SupportVO.getSupportVO dereferences it without a null check.
     */
    public void setUserData(TeamVO value) {
        userData = value;
    }

    public TeamVO getUserData() {
        return userData;
    }
}
