/*
 * Holds seven vital measurements, each a DataVO, with a completion time that stays 0 until
 * setCompleteTimestamp stores the current time from DateTimeUtils. The default constructor and
 * clearData give every measurement a fresh DataVO, while the seven-argument constructor keeps
 * whatever it is handed, nulls included.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.DateTimeUtils;

public class VitalVO {

    private long timestamp = 0;

    private DataVO systolic;
    private DataVO diastolic;
    private DataVO pulse;
    private DataVO glycemie;
    private DataVO temperature;
    private DataVO respiratory;
    private DataVO weight;

    public VitalVO() {
        init();
    }

    /**
     * The argument order puts glycemie and temperature before respiratory.
     */
    public VitalVO(DataVO systolic, DataVO diastolic, DataVO pulse, DataVO glycemie, DataVO temperature, DataVO respiratory, DataVO weight) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.glycemie = glycemie;
        this.temperature = temperature;
        this.respiratory = respiratory;
        this.weight = weight;
    }

    public void clearData() {
        init();
    }

    private void init() {
        this.systolic = new DataVO();
        this.diastolic = new DataVO();
        this.pulse = new DataVO();
        this.respiratory = new DataVO();
        this.glycemie = new DataVO();
        this.temperature = new DataVO();
        this.weight = new DataVO();
    }

    /**
     * Tests only for non-null fields, so right after construction or clearData it already returns
     * true.
     */
    public boolean isFinished() {
        return this.systolic != null && this.diastolic != null && this.pulse != null && this.glycemie != null && this.temperature != null && this.respiratory != null && this.weight != null;
    }

    public long getCompleteTimestamp() {
        return this.timestamp;
    }

    public void setCompleteTimestamp() {
        this.timestamp = DateTimeUtils.getTimestamp();
    }

    public DataVO getSystolic() {
        return systolic;
    }

    public void setSystolic(DataVO systolic) {
        this.systolic = systolic;
    }

    public DataVO getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(DataVO diastolic) {
        this.diastolic = diastolic;
    }

    public DataVO getPulse() {
        return pulse;
    }

    public void setPulse(DataVO pulse) {
        this.pulse = pulse;
    }

    public DataVO getGlycemie() {
        return glycemie;
    }

    public void setGlycemie(DataVO glycemie) {
        this.glycemie = glycemie;
    }

    public DataVO getTemperature() {
        return temperature;
    }

    public void setTemperature(DataVO temperature) {
        this.temperature = temperature;
    }

    public DataVO getRespiratory() {
        return respiratory;
    }

    public void setRespiratory(DataVO respiratory) {
        this.respiratory = respiratory;
    }

    public DataVO getWeight() {
        return weight;
    }

    public void setWeight(DataVO weight) {
        this.weight = weight;
    }

    /**
     * Reads value in the order systolic, diastolic, pulse, respiratory, glycemie, temperature,
     * weight, which differs from the constructor order; every measurement must be non-null here.
     */
    public long[] getVitalData() {
        return new long[] {getSystolic().value, getDiastolic().value, getPulse().value, getRespiratory().value, getGlycemie().value, getTemperature().value, getWeight().value};
    }

    /**
     * Starts with an empty line and the timestamp, then one line per measurement in the same order
     * as getVitalData; a null measurement fails here because toString is called on it.
     */
    @Override
    public String toString() {

        String str = "";

        str += "\n";
        str += timestamp      + "\n";
        str += systolic.toString()      + "\n";
        str += diastolic.toString()     + "\n";
        str += pulse.toString()         + "\n";
        str += respiratory.toString()   + "\n";
        str += glycemie.toString()      + "\n";
        str += temperature.toString()   + "\n";
        str += weight.toString()        + "\n";

        return str;
    }
}
