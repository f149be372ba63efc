/*
 * Checks a vital-sign value typed as text against alert thresholds from App.getAlertsVO(), stores
 * it in App.getVitalVO(), and shows a dialog when it falls in an alert band. Each validator
 * returns without change on an empty string or when the parsed number equals the stored one.
 * Otherwise it picks an alert index from its threshold list and replaces that index with a fixed
 * implausible-value index outside hard-coded bounds. It then clears and refills the stored
 * DataVO's alert fields and calls setCompleteTimestamp. All dialogs share acceptListener and are
 * kept in currentDialog. validateWeight stores the value without any alert.
 */
package com.miviza.wounddesk.android.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NumberUtils;
import com.miviza.wounddesk.android.vo.DataVO;
import com.miviza.wounddesk.android.vo.ErrorObject;

import java.util.ArrayList;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

public class ValidateManager {

    private static final String logTag = LogUtils.makeLogTag(ValidateManager.class);

    /**
     * Holds the dialog most recently built by any validator; each new alert replaces the
     * reference.
     */
    private static Dialog currentDialog;

    /**
     * Shared OK-button handler for every alert dialog in this class. It only dismisses the dialog,
     * so closing an alert never changes the stored vital value.
     */
    private final static DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LOGD(logTag, "--- acceptListener() ---");

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    public static void validateSystolic(Activity activity, String value) {
        LOGD(logTag, "--- validateSystolic() ---");
        // An empty field counts as no input: nothing is stored and no timestamp is set. value must
        // not be null, since length() is called on it directly.
        if (value.length() == 0) {
            return;
        }

        // -1 means no alert. It stays -1 only when no band matched and the value lies within 50 to
        // 250.
        int alertID = -1;
        String alertTitle;
        String alertMsg;

        // The list is indexed up to 4 below, so it must hold at least five entries: four band
        // thresholds read through .value, plus a fifth whose title and kind are used for the
        // implausible-value case.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getSystolicAlerts();

        long nV = NumberUtils.stringToLong(value);

        // Re-entering the stored number returns before any dialog, so the same alert is not shown
        // twice and the timestamp is left as it was.
        if (App.getVitalVO().getSystolic().value == nV) {
            LOGD(logTag, "--- same value");
            return;
        }

        // The else-if chain takes the first band that matches. With thresholds 90, 140, 160, 180:
        // 120 matches none and keeps -1, 150 gives 1, 170 gives 2, 200 gives 3, and 60 gives 0.
        // Values from entry 0 up to, but not including, entry 1 get no alert.
        if (nV < aObjArray.get(0).value && nV >= 50) {
            alertID = 0;
        } else if (nV >= aObjArray.get(1).value && nV < aObjArray.get(2).value) {
            alertID = 1;
        } else if (nV >= aObjArray.get(2).value && nV < aObjArray.get(3).value) {
            alertID = 2;
        } else if (nV >= aObjArray.get(3).value && nV <= 250) {
            alertID = 3;
        }

        LOGD(logTag, "-   alertID: " + alertID);

        // values outside the plausible range
        if (nV < 50 || nV > 250) {
            // This override runs after the band chain, so 45 or 260 always end at index 4,
            // whatever band, if any, was chosen above.
            alertID = 4;
        }

        // The DataVO from getSystolic is changed in place and then handed back to setSystolic
        // below.
        DataVO vObj = App.getVitalVO().getSystolic();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        // Index 4 shows R.string.validator_unreal instead of the list's message, index 3 uses the
        // error dialog, and 0 to 2 use the info dialog. Every branch passes acceptListener and
        // sets the same green border.
        if (alertID != -1) {
            // For index 4 the list message is still read, and it is what ends up in alertMessage
            // even though the dialog shows validator_unreal.
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            if (alertID == 4) {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                // If DialogManager returns null, no dialog appears, but the alert fields below are
                // still written.
                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }
            else if (alertID == 3) {
                currentDialog = DialogManager.showErrorDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }

            // alertKind, title and message are written only when an alert fired. With no alert,
            // they stay cleared, so an earlier value's alert does not remain with this one.
            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }
        App.getVitalVO().setSystolic(vObj);
        // The timestamp is set only on this path, after the new value is stored; both early
        // returns above skip it.
        App.getVitalVO().setCompleteTimestamp();


    }

    public static void validateDiastolic(Activity activity, String value) {
        LOGD(logTag, "--- validateDiastolic() ---");
        if (value.length() == 0) {
            return;
        }

        int alertID = -1;
        String alertTitle = "";
        String alertMsg = "";

        // Same five-entry layout as the systolic list; the plausible bounds here are 20 and 150.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getDiastolicAlerts();

        long nV = NumberUtils.stringToLong(value);

        if (App.getVitalVO().getDiastolic().value == nV) {
            return;
        }

        // With thresholds 60, 80, 90, 100: 70 keeps -1, 85 gives 1, 95 gives 2, 120 gives 3, and
        // 30 gives 0.
        if (nV < aObjArray.get(0).value && nV >= 20) {
            alertID = 0;
        } else if (nV >= aObjArray.get(1).value && nV < aObjArray.get(2).value) {
            alertID = 1;
        } else if (nV >= aObjArray.get(2).value && nV < aObjArray.get(3).value) {
            alertID = 2;
        } else if (nV >= aObjArray.get(3).value && nV <= 150) {
            alertID = 3;
        }

        // values outside the plausible range
        if (nV < 20 || nV > 150) {
            // Below 20 or above 150 forces index 4, so 155 shows the implausible-value dialog even
            // though it lies past entry 3.
            alertID = 4;
        }

        DataVO vObj = App.getVitalVO().getDiastolic();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        // Dialog choice mirrors validateSystolic: 4 is the implausible info dialog, 3 the error
        // dialog, and the rest info dialogs.
        if (alertID != -1) {
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            if (alertID == 4) {

                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }
            else if (alertID == 3) {
                currentDialog = DialogManager.showErrorDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }

            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }

        // Written back and timestamped even when no band matched, with the alert fields left null.
        App.getVitalVO().setDiastolic(vObj);
        App.getVitalVO().setCompleteTimestamp();
    }

    public static void validatePulse(Activity activity, String value) {
        LOGD(logTag, "--- validatePulse() ---");
        if (value.length() == 0) {
            return;
        }

        int alertID = -1;
        String alertTitle = "";
        String alertMsg = "";

        // This list needs six entries: thresholds at indices 0 to 4, and index 5, whose title
        // heads the implausible-value dialog.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getPulseAlerts();

        long nV = NumberUtils.stringToLong(value);

        if (App.getVitalVO().getPulse().value == nV) {
            return;
        }

        // These are independent ifs, not else-if, so the last matching check wins. Band 2 uses a
        // strict ">" on entry 2, so a value equal to entry 2 matches no band. Band 4 starts at
        // entry 4, where band 3 ends.
        if (nV < aObjArray.get(0).value) {
            alertID = 0;
        }
        // With thresholds 40, 50, 60, 100, 120: 30 gives 0, 45 gives 1, 55 keeps -1, 60 keeps -1
        // because of the strict >, 80 gives 2, 110 gives 3, and 130 gives 4.
        if (nV >= aObjArray.get(0).value && nV < aObjArray.get(1).value) {
            alertID = 1;
        }
        if (nV > aObjArray.get(2).value && nV < aObjArray.get(3).value) {
            alertID = 2;
        }
        if (nV >= aObjArray.get(3).value && nV < aObjArray.get(4).value) {
            alertID = 3;
        }
        if (nV >= aObjArray.get(4).value) {
            alertID = 4;
        }

        // values outside the plausible range
        if (nV < 20 || nV > 300) {
            // Index 5 here is one past the last band, so 15 or 310 replace whatever band was
            // chosen.
            alertID = 5;
        }

        DataVO vObj = App.getVitalVO().getPulse();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        if (alertID != -1) {
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            // Here the error dialog goes with index 4, the top band, and index 5 is the
            // implausible case.
            if (alertID == 5) {

                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }
            else if (alertID == 4) {
                currentDialog = DialogManager.showErrorDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }

            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }

        App.getVitalVO().setPulse(vObj);
        App.getVitalVO().setCompleteTimestamp();

    }

    public static void validateRespiratory(Activity activity, String value) {
        LOGD(logTag, "--- validateRespiratory() ---");
        if (value.length() == 0) {
            return;
        }

        int alertID = -1;
        String alertTitle = "";
        String alertMsg = "";

        // Only three entries are read: a low threshold, a high threshold, and the
        // implausible-value entry at index 2.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getRespiratoryAlerts();

        long nV = NumberUtils.stringToLong(value);

        if (App.getVitalVO().getRespiratory().value == nV) {
            return;
        }

        // With thresholds 12 and 20: 8 gives 0 and 25 gives 1. Values from 12 to 20 keep -1. 210
        // gives 1 before the override below sets 2.
        if (nV < aObjArray.get(0).value) {
            alertID = 0;
        } else if (nV > aObjArray.get(1).value) {
            alertID = 1;
        }

        // values outside the plausible range
        if (nV > 200) {
            // Only an upper bound exists here. Any value below entry 0, down to 0 or a negative
            // number, stays at index 0 and is not treated as implausible.
            alertID = 2;
        }

        DataVO vObj = App.getVitalVO().getRespiratory();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        if (alertID != -1) {
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            // Unlike the blood-pressure and pulse validators, the error dialog goes with the low
            // band, index 0, while index 1 uses the info dialog.
            if (alertID == 2) {

                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }
            else if (alertID == 0) {
                currentDialog = DialogManager.showErrorDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }


            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }

        App.getVitalVO().setRespiratory(vObj);
        App.getVitalVO().setCompleteTimestamp();
    }

    public static void validateGlycemie(Activity activity, String value) {
        LOGD(logTag, "--- validateGlycemie() ---");
        if (value.length() == 0) {
            return;
        }

        int alertID = -1;
        String alertTitle = "";
        String alertMsg = "";

        // Entry 0 is the high threshold and entry 1 the low one, the reverse of the respiratory
        // and temperature lists; index 2 is the implausible-value entry.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getGlycemieAlerts();

        long nV = NumberUtils.stringToLong(value);

        if (App.getVitalVO().getGlycemie().value == nV) {
            return;
        }

        // With thresholds 10 and 4: 12 gives 0, 3 gives 1, and values from 4 to 10 keep -1.
        if (nV > aObjArray.get(0).value) {
            alertID = 0;
        } else if (nV < aObjArray.get(1).value) {
            alertID = 1;
        }

        // values outside the plausible range
        if (nV > 60) {
            // Only values above 60 count as implausible; there is no lower bound.
            alertID = 2;
        }

        DataVO vObj = App.getVitalVO().getGlycemie();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        if (alertID != -1) {
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            // No error dialog is used here. Index 2 shows validator_unreal, and indices 0 and 1
            // show the list's own message in an info dialog.
            if (alertID == 2) {

                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }

            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }

        App.getVitalVO().setGlycemie(vObj);
        App.getVitalVO().setCompleteTimestamp();
    }

    public static void validateTemperature(Activity activity, String value) {
        LOGD(logTag, "--- validateTemperature() ---");
        if (value.length() == 0) {
            return;
        }

        int alertID = -1;
        String alertTitle = "";
        String alertMsg = "";

        // Laid out like the respiratory list: low threshold, high threshold, then the
        // implausible-value entry.
        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getTemperatureAlerts();

        // The thresholds and the 33 and 43 bounds are compared against whatever whole number
        // NumberUtils.stringToLong returns for the text.
        long nV = NumberUtils.stringToLong(value);

        if (App.getVitalVO().getTemperature().value == nV) {
            return;
        }

        // With thresholds 35 and 38: 34 gives 0 and 39 gives 1. Values from 35 to 38 keep -1. 30
        // or 44 become 2 through the check below.
        if (nV < aObjArray.get(0).value) {
            alertID = 0;
        } else if (nV > aObjArray.get(1).value) {
            alertID = 1;
        }

        // values outside the plausible range
        if (nV < 33 || nV > 43) {
            alertID = 2;
        }

        DataVO vObj = App.getVitalVO().getTemperature();
        vObj.value = nV;
        vObj.alertKind = vObj.alertTitle = vObj.alertMessage = null;

        if (alertID != -1) {
            alertTitle = aObjArray.get(alertID).title;
            alertMsg = aObjArray.get(alertID).msg;

            // As in validateGlycemie, only info dialogs are used; the implausible case swaps in
            // validator_unreal for the list message.
            if (alertID == 2) {

                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        activity.getString(R.string.validator_unreal),
                        true, null, null, activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            } else {
                currentDialog = DialogManager.showInfoDialog(activity, alertTitle,
                        alertMsg, true, null, null,
                        activity.getResources().getString(R.string.btn_ok),
                        null, null, acceptListener);

                if (currentDialog != null) {
                    currentDialog.show();
                    DialogManager.setDialogBorderColor(currentDialog, activity.getResources().getColor(R.color.green));
                }
            }

            vObj.alertKind = aObjArray.get(alertID).kind;
            vObj.alertTitle = alertTitle;
            vObj.alertMessage = alertMsg;
        }

        App.getVitalVO().setTemperature(vObj);
        App.getVitalVO().setCompleteTimestamp();
    }

    public static void validateWeight(Activity activity, String value) {
        LOGD(logTag, "--- validateWeight() ---");
        // Logs before the empty check, so lastweight is printed even for empty input.
        LOGD(logTag, "--- lastweight: " + App.getPatientVO().lastweight);

        if (value.length() == 0) {
            return;
        }

        final ArrayList<ErrorObject> aObjArray = App.getAlertsVO().getWeightAlerts();

        // An unchanged number returns here, before any timestamp update.
        if (App.getVitalVO().getWeight().value == NumberUtils.stringToLong(value)) {
            return;
        }

        int warning30 = aObjArray.get(0).value;
        int alert30 = aObjArray.get(1).value;
        int warning180 = aObjArray.get(2).value;
        int alert180 = aObjArray.get(3).value;

        int oldWeight30 = (int) NumberUtils.stringToLong(App.getPatientVO().lastweight);
        int oldWeight180 = (int) NumberUtils.stringToLong(App.getPatientVO().lastweight);

        LOGD(logTag, "-   oldWeight30: " + oldWeight30);
        LOGD(logTag, "-   oldWeight180: " + oldWeight180);

        // The new value is written to the stored weight directly and again through rObj, then
        // passed to setWeight. No band check, dialog or alert-field change happens for weight.
        App.getVitalVO().getWeight().value = NumberUtils.stringToLong(value);
        DataVO rObj = App.getVitalVO().getWeight();
        rObj.value = NumberUtils.stringToLong(value);

        LOGD(logTag, "-   rObj.value: " + rObj.value);
        App.getVitalVO().setWeight(rObj);
        // Timestamped like the other validators once a changed value is stored.
        App.getVitalVO().setCompleteTimestamp();

        LOGE(logTag, "--- Vital Parameter Weight Set ---");
        LOGD(logTag, "--- Vital Parameters Result: ---" + App.getVitalVO());
    }
}
