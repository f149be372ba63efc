/*
 * Holds a wound classification as a main part and a sub part, each with a name, key and id, plus a
 * completion time stamped by setCompleteTimestamp.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.DateTimeUtils;

public class ClassificationVO {

    private MainClassification mainClass = null;
    private SubClassification subClass = null;
    private long timestamp = 0;

    /**
     * Starts both parts as empty objects with id -1, so isFinished is true right away; the
     * two-argument constructor can instead leave either part null.
     */
    public ClassificationVO(){
        mainClass = new MainClassification();
        subClass = new SubClassification();
    }

    public ClassificationVO(MainClassification mainClass, SubClassification subClass){
        this.mainClass = mainClass;
        this.subClass = subClass;
    }

    /**
     * Returns a boxed Boolean and checks only that both parts are non-null, not their ids or
     * names.
     */
    public Boolean isFinished() {
        return (this.mainClass != null && this.subClass != null);
    }

    public MainClassification getMainClass() {
        return mainClass;
    }

    public void setMainClass(MainClassification mainClass) {
        this.mainClass = mainClass;
    }

    public SubClassification getSubClass() {
        return subClass;
    }

    public void setSubClass(SubClassification subClass) {
        this.subClass = subClass;
    }

    public long getCompleteTimestamp() {
        return timestamp;
    }

    public void setCompleteTimestamp() {
        timestamp = DateTimeUtils.getTimestamp();
    }

    /**
     * Dereferences both parts, so a null part throws NullPointerException.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MainClassification:\n");
        sb.append(mainClass.id + "\n");
        sb.append(mainClass.name + "\n");
        sb.append("SubClassification:\n");
        sb.append(subClass.id + "\n");
        sb.append(subClass.name + "\n");

        return sb.toString();
    }

    /**
     * A non-static inner class, so creating one outside this class needs an enclosing instance, as
     * in vo.new MainClassification().
     */
    public class MainClassification{
        public String name;
        public String key;
        public int id = -1;
    }

    public class SubClassification{
        public String name;
        public String key;
        public int id = -1;
    }
}
