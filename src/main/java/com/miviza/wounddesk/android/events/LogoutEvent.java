/*
 * Event object carrying a logout message that is fixed at construction.
 */
package com.miviza.wounddesk.android.events;

public class LogoutEvent {
    public final String message;

    public LogoutEvent(String message) {
        this.message = message;
    }
}
