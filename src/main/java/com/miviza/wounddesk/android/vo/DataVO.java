/*
 * Holds one selected item: name, key, id and numeric value, an optional note and alert texts. All
 * fields are public and default to null or 0.
 */
package com.miviza.wounddesk.android.vo;

public class DataVO {
    public String name = null;
    public String key = null;
    public int id;
    public long value;
    public String note = null;
    public String alertKind = null;
    public String alertTitle = null;
    public String alertMessage = null;

    /**
     * Leaves out note.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name + "\n");
        sb.append(key + "\n");
        sb.append(id + "\n");
        sb.append(value + "\n");
        sb.append(alertKind + "\n");
        sb.append(alertTitle + "\n");
        sb.append(alertMessage + "\n");

        return sb.toString();
    }
}
