/*
 * Builds lists of alert definitions for seven categories (weight, temperature, glycemie,
 * respiratory, pulse, diastolic, systolic) from app resources, and hands them out through getters.
 * Each private loader reads four parallel resource arrays for its category: kind, title and
 * message texts, plus an integer array of values. It turns position i of each array into one
 * ErrorObject and fills that category's list. The constructor runs all seven loaders once, so
 * every getter returns a filled list as soon as the object exists, and nothing reloads the lists
 * later.
 */
package com.miviza.wounddesk.android.vo;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;

import java.util.ArrayList;

public class AlertsVO {

    /**
     * Taken from the application context when the object is built, so App's context must be
     * available before an AlertsVO is created; every loader reads through this one Resources
     * object.
     */
    private final Resources res = App.getContext().getResources();

    /**
     * One list per category; its loader assigns it a new list inside the constructor, so it is not
     * null afterwards.
     */
    private ArrayList<ErrorObject> weight;
    private ArrayList<ErrorObject> temperature;
    private ArrayList<ErrorObject> glycemie;
    private ArrayList<ErrorObject> respiratory;
    private ArrayList<ErrorObject> pulse;
    private ArrayList<ErrorObject> diastolic;
    private ArrayList<ErrorObject> systolic;

    public AlertsVO() {
        setWeightAlerts();
        setTemperatureAlerts();
        setGlycemieAlerts();
        setRespiratoryAlerts();
        setPulseAlerts();
        setDiastolicAlerts();
        setSystolicAlerts();
    }

    /**
     * Returns the field's list itself rather than a copy, so a caller that modifies it changes
     * what later calls see.
     */
    public ArrayList<ErrorObject> getWeightAlerts() {
        return weight;
    }
    /**
     * The kind array decides the count. With three kind entries, for example, the loop makes
     * alerts with id 0, 1 and 2, taking value[0] to value[2]. The title, message and value arrays
     * must hold at least that many entries, and a shorter int array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setWeightAlerts() {
        weight = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_weight_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_weight_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_weight_msg);
        int[] value = res.getIntArray(R.array.alert_weight_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            // id is the position within this category only, so ids restart at 0 in every category
            // and are unique only inside one list.
            alert.id = i;
            // getText returns a CharSequence. The cast holds for plain string entries, but a
            // styled entry comes back as another CharSequence type and the cast throws
            // ClassCastException.
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            weight.add(alert);
        }

        // TypedArrays are handed back with recycle once all getText calls are done; the int array
        // from getIntArray is a plain Java array and needs no release.
        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getTemperatureAlerts() {
        return temperature;
    }
    /**
     * Mirrors setWeightAlerts, reading the alert_temperature arrays; the loaders below follow the
     * same steps with their own arrays.
     */
    private void setTemperatureAlerts() {
        temperature = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_temperature_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_temperature_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_temperature_msg);
        int[] value = res.getIntArray(R.array.alert_temperature_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            temperature.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getGlycemieAlerts() {
        return glycemie;
    }
    private void setGlycemieAlerts() {
        glycemie = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_glycemie_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_glycemie_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_glycemie_msg);
        int[] value = res.getIntArray(R.array.alert_glycemie_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            glycemie.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getRespiratoryAlerts() {
        return respiratory;
    }
    private void setRespiratoryAlerts() {
        respiratory = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_respiratory_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_respiratory_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_respiratory_msg);
        int[] value = res.getIntArray(R.array.alert_respiratory_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            respiratory.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getPulseAlerts() {
        return pulse;
    }
    private void setPulseAlerts() {
        pulse = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_pulse_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_pulse_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_pulse_msg);
        int[] value = res.getIntArray(R.array.alert_pulse_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            pulse.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getDiastolicAlerts() {
        return diastolic;
    }
    private void setDiastolicAlerts() {
        diastolic = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_diastolic_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_diastolic_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_diastolic_msg);
        int[] value = res.getIntArray(R.array.alert_diastolic_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            diastolic.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }

    public ArrayList<ErrorObject> getSystolicAlerts() {
        return systolic;
    }
    private void setSystolicAlerts() {
        systolic = new ArrayList<>();
        TypedArray kind = res.obtainTypedArray(R.array.alert_systolic_kind);
        TypedArray title = res.obtainTypedArray(R.array.alert_systolic_title);
        TypedArray msg = res.obtainTypedArray(R.array.alert_systolic_msg);
        int[] value = res.getIntArray(R.array.alert_systolic_value);

        for (int i=0; i < kind.length(); i++) {
            ErrorObject alert = new ErrorObject();
            alert.id = i;
            alert.kind = (String) kind.getText(i);
            alert.title = (String) title.getText(i);
            alert.msg = (String) msg.getText(i);
            alert.value = value[i];

            systolic.add(alert);
        }

        kind.recycle();
        title.recycle();
        msg.recycle();
    }
}
