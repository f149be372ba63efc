/*
 * Groups the three treatment steps, cleansing, debridement and dressing, each as a DataVO, with a
 * completion time that stays 0 until setCompleteTimestamp records the current time from
 * DateTimeUtils.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.DateTimeUtils;

public class TreatmentVO {

    private long timestamp = 0;

    private DataVO cleansing;
    private DataVO debridement;
    private DataVO dressing;

    public TreatmentVO() {
        init();
    }

    /**
     * Stores the arguments as given, so any may be null, which isFinished then reports as
     * unfinished.
     */
    public TreatmentVO(DataVO cleansing, DataVO debridement, DataVO dressing) {
        this.cleansing = cleansing;
        this.debridement = debridement;
        this.dressing = dressing;
    }

    /**
     * Checks only that all three are non-null, so a freshly built or cleared object already counts
     * as finished.
     */
    public Boolean isFinished() {
        return this.cleansing != null && this.debridement != null && this.dressing != null;
    }

    public void clearData() {
        init();
    }

    private void init() {
        this.cleansing = new DataVO();
        this.debridement = new DataVO();
        this.dressing = new DataVO();
    }

    public long getCompleteTimestamp() {
        return this.timestamp;
    }

    public void setCompleteTimestamp() {
        this.timestamp = DateTimeUtils.getTimestamp();
    }

    public DataVO getCleansing() {
        return cleansing;
    }

    public void setCleansing(DataVO cleansing) {
        this.cleansing = cleansing;
    }

    public DataVO getDebridement() {
        return debridement;
    }

    public void setDebridement(DataVO debridement) {
        this.debridement = debridement;
    }

    public DataVO getDressing() {
        return dressing;
    }

    public void setDressing(DataVO dressing) {
        this.dressing = dressing;
    }

    /**
     * Order is cleansing, debridement, dressing.
     */
    public DataVO[] getTreatments() {
        return new DataVO[] {getCleansing(), getDebridement(), getDressing()};
    }

    /**
     * All three must be non-null here, since toString is called on each.
     */
    @Override
    public String toString() {

        String str = "";

        str += cleansing.toString() + "\n";
        str += debridement.toString() + "\n";
        str += dressing.toString() + "\n";

        return str;
    }

}
