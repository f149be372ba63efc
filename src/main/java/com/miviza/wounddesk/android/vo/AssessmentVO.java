/*
 * Holds one wound assessment as twelve DataVO slots, depth through epithelialization, plus a
 * completion time. Callers fill slots through the public setters and may stamp the time with
 * setCompleteTimestamp. They read the result either as the DataVO objects or as parallel arrays of
 * values, ids or keys. All four array methods list the slots in the same fixed order, so index i
 * refers to the same item in each array.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.DateTimeUtils;

public class AssessmentVO {
    /**
     * Stays 0 until setCompleteTimestamp is called, so getCompleteTimestamp returns 0 before that.
     */
    private long timestamp = 0;

    /**
     * Every slot starts as an empty DataVO rather than null, so a default-constructed assessment
     * already passes isFinished, and its array methods and toString don't throw; an empty slot
     * gives value 0, id 0 and a null key.
     */
    private DataVO depth = new DataVO();
    private DataVO edges = new DataVO();
    private DataVO undermining = new DataVO();
    private DataVO necroticType = new DataVO();
    private DataVO necroticAmong = new DataVO();
    private DataVO exudateType = new DataVO();
    private DataVO exudateAmong = new DataVO();
    private DataVO skinColor = new DataVO();
    private DataVO edema = new DataVO();
    private DataVO induration = new DataVO();
    private DataVO granulation = new DataVO();
    private DataVO epithelialization = new DataVO();

    public AssessmentVO() {}

    /**
     * Stores the given objects as they are; the parameter necroticAmog fills the necroticAmong
     * field. A null argument leaves that slot null, which makes isFinished false and makes
     * getAssessmentValues, getAssessmentIDs, getAssessmentKeys and toString throw
     * NullPointerException.
     */
    public AssessmentVO(DataVO depth,
                        DataVO edges,
                        DataVO undermining,
                        DataVO necroticType,
                        DataVO necroticAmog,
                        DataVO exudateType,
                        DataVO exudateAmong,
                        DataVO skinColor,
                        DataVO edema,
                        DataVO induration,
                        DataVO granulation,
                        DataVO epithelialization ) {
        this.depth = depth;
        this.edges = edges;
        this.undermining = undermining;
        this.necroticType = necroticType;
        this.necroticAmong = necroticAmog;
        this.exudateType = exudateType;
        this.exudateAmong = exudateAmong;
        this.skinColor = skinColor;
        this.edema = edema;
        this.induration = induration;
        this.granulation = granulation;
        this.epithelialization = epithelialization;
    }

    /**
     * Checks only for null references and doesn't look inside a DataVO, so an empty DataVO counts
     * as filled.
     */
    public boolean isFinished() {
        return (depth != null &&
                edges != null &&
                undermining != null &&
                necroticType != null &&
                necroticAmong != null &&
                exudateType != null &&
                exudateAmong != null &&
                skinColor != null &&
                edema != null &&
                induration != null &&
                granulation != null &&
                epithelialization != null);
    }

    public long getCompleteTimestamp() {
        return timestamp;
    }

    /**
     * Overwrites any earlier stamp with DateTimeUtils.getTimestamp(); calling it twice keeps only
     * the later time.
     */
    public void setCompleteTimestamp() {
        timestamp = DateTimeUtils.getTimestamp();
    }

    /**
     * The private getters serve only the array builders below.
     */
    private DataVO getDepth() {
        return depth;
    }

    public void setDepth(DataVO vo) {
        depth = vo;
    }

    private DataVO getEdges() {
        return edges;
    }

    public void setEdges(DataVO vo) {
        edges = vo;
    }

    private DataVO getUndermining() {
        return undermining;
    }

    public void setUndermining(DataVO vo) {
        undermining = vo;
    }

    private DataVO getNecroticType() {
        return necroticType;
    }

    public void setNecroticType(DataVO vo) {
        necroticType = vo;
    }

    private DataVO getNecroticAmog() {
        return necroticAmong;
    }

    public void setNecroticAmog(DataVO vo) {
        necroticAmong = vo;
    }

    private DataVO getExudateType() {
        return exudateType;
    }

    public void setExudateType(DataVO vo) {
        exudateType = vo;
    }

    private DataVO getExudateAmong() {
        return exudateAmong;
    }

    public void setExudateAmong(DataVO vo) {
        exudateAmong = vo;
    }

    private DataVO getSkinColor() {
        return skinColor;
    }

    public void setSkinColor(DataVO vo) {
        skinColor = vo;
    }

    private DataVO getEdema() {
        return edema;
    }

    public void setEdema(DataVO vo) {
        edema = vo;
    }

    private DataVO getInduration() {
        return induration;
    }

    public void setInduration(DataVO vo) {
        induration = vo;
    }

    private DataVO getGranulation() {
        return granulation;
    }

    public void setGranulation(DataVO vo) {
        granulation = vo;
    }

    private DataVO getEpithelialization() {
        return epithelialization;
    }

    public void setEpithelialization(DataVO vo) {
        epithelialization = vo;
    }

    /**
     * Returns a fresh array on each call holding the current slot references, nulls included.
     * Changing a DataVO taken from it changes this assessment, but replacing an array element does
     * not.
     */
    public DataVO[] getAssessments() {
        DataVO[] arr = {
                getDepth(),
                getEdges(),
                getUndermining(),
                getNecroticType(),
                getNecroticAmog(),
                getExudateType(),
                getExudateAmong(),
                getSkinColor(),
                getEdema(),
                getInduration(),
                getGranulation(),
                getEpithelialization()
        };

        return arr;
    }

    /**
     * Reads value from each slot in the fixed order, so a null slot throws NullPointerException;
     * check isFinished first. Index 0 is always depth's value and index 11 is epithelialization's.
     */
    public long[] getAssessmentValues() {
        long[] arr = {
                getDepth().value,
                getEdges().value,
                getUndermining().value,
                getNecroticType().value,
                getNecroticAmog().value,
                getExudateType().value,
                getExudateAmong().value,
                getSkinColor().value,
                getEdema().value,
                getInduration().value,
                getGranulation().value,
                getEpithelialization().value
        };

        return arr;
    }

    /**
     * Same order as getAssessmentValues, so arr[i] here is the id of the item whose value sits at
     * index i there.
     */
    public int[] getAssessmentIDs() {
        int[] arr = {
                getDepth().id,
                getEdges().id,
                getUndermining().id,
                getNecroticType().id,
                getNecroticAmog().id,
                getExudateType().id,
                getExudateAmong().id,
                getSkinColor().id,
                getEdema().id,
                getInduration().id,
                getGranulation().id,
                getEpithelialization().id
        };

        return arr;
    }

    /**
     * Keys follow the same order, and an empty DataVO contributes a null key.
     */
    public String[] getAssessmentKeys() {
        String[] arr = {
                getDepth().key,
                getEdges().key,
                getUndermining().key,
                getNecroticType().key,
                getNecroticAmog().key,
                getExudateType().key,
                getExudateAmong().key,
                getSkinColor().key,
                getEdema().key,
                getInduration().key,
                getGranulation().key,
                getEpithelialization().key
        };

        return arr;
    }

    /**
     * Prints the timestamp, then each slot's DataVO text in the fixed order; a null slot throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n" + timestamp + "\n");
        sb.append(depth.toString() + "\n");
        sb.append(edges.toString() + "\n");
        sb.append(undermining.toString() + "\n");
        sb.append(necroticType.toString() + "\n");
        sb.append(necroticAmong.toString() + "\n");
        sb.append(exudateType.toString() + "\n");
        sb.append(exudateAmong.toString() + "\n");
        sb.append(skinColor.toString() + "\n");
        sb.append(edema.toString() + "\n");
        sb.append(induration.toString() + "\n");
        sb.append(granulation.toString() + "\n");
        sb.append(epithelialization.toString() + "\n");

        return sb.toString();
    }
}
