package com.miviza.wounddesk.android.vo;

/**
 * One row of a title and description list (adapters/ListAdapter).
 */
public class ListVO {

    public String title;
    public String description;

    /**
     * Getters read by the list adapter; either field may be null.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
