/*
 * Holds one alert definition: position id, kind, title, message and integer value.
 */
package com.miviza.wounddesk.android.vo;

public class ErrorObject {
    public int id;
    public String kind;
    public String msg;
    public String title;
    public int value;
}
