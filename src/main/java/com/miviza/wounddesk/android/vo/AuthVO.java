package com.miviza.wounddesk.android.vo;

/**
 * The server's reply to a login or registration. success is 1 when it worked, otherwise
 * errorCode tells why. A login brings the user's token and data; a registration brings the
 * registration secret and id.
 */
public class AuthVO {

    /**
     * Field names match the reply's keys; a renamed field is left unfilled.
     */
    public int success;
    public int errorCode;
    public String token;
    public TeamVO user;
    public String secret;
    public String id;
}
