/*
 * Carries an HTTP reply's status code and message as a plain event object, with named constants
 * for common status codes plus 498 and 520, which lie outside the standard set.
 */
package com.miviza.wounddesk.android.events;

public class HTTPResponseEvent {

    public static final int TOKEN_INVALID = 498;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int OK = 200;
    public static final int CREATED = 201;
    public static final int UNKNOWN_ERROR = 520;

    public int responseCode = -1;
    public String responseMessage = null;

    /**
     * A -1 code or a null message keeps the field defaults, which are also -1 and null, so
     * toString then prints (-1, null).
     */
    public HTTPResponseEvent(int responseCode, String responseMessage){
        if(responseCode != -1){
            this.responseCode = responseCode;
        }
        if(responseMessage != null){
            this.responseMessage = responseMessage;
        }

    }

    @Override
    public String toString() {
        return "(" + responseCode + ", " + responseMessage + ")";
    }
}
