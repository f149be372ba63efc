/*
 * Checks the alert bands of each vital sign against the limits in the app's resource arrays named
 * alert_<sign>_value, _kind, _title and _msg. It types values into the live vital parameters
 * screen. For each value it reads the dialog that DialogManager reports and the DataVO stored in
 * App's VitalVO. Boundary values come from the resource limits, so the tests follow changes to
 * those arrays; only the outer implausible edges such as 250/251 are fixed in the code. Each case
 * starts from a new VitalVO so an earlier entry cannot affect whether a dialog opens.
 */
package com.miviza.wounddesk.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.AppTest;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.ui.VitalParametersActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.vo.DataVO;
import com.miviza.wounddesk.android.vo.VitalVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Alert bands of each vital sign, entered on the vital parameters screen field by field. */
public class ValidateManagerTest extends AppTest {

    private VitalParametersActivity screen;
    private Resources res;

    @Before
    public void open() {
        // The shared VitalVO and the login flag are set before the activity is built and resumed.
        App.vitalVO = new VitalVO();
        PrefUtils.setLoggedin(App.getContext(), true);
        screen = Robolectric.buildActivity(VitalParametersActivity.class).setup().get();
        res = screen.getResources();
    }

    /**
     * The threshold array of one sign; for example "pulse" reads alert_pulse_value.
     */
    private int[] limits(String sign) {
        return res.getIntArray(array(sign, "value"));
    }

    private int array(String sign, String part) {
        // Resolves the array by name at run time; getIdentifier returns 0 if no array has that
        // name.
        return res.getIdentifier("alert_" + sign + "_" + part, "array", screen.getPackageName());
    }

    /** Types the value into the field (its id is its index) and leaves it, as the user does. */
    private AlertDialog enter(int field, String value) {
        // Runs pending work and closes any dialog left by the previous entry, so the returned
        // dialog belongs to this value alone.
        shadowOf(Looper.getMainLooper()).idle();
        DialogManager.closeDialog();
        EditText input = screen.findViewById(field);
        input.requestFocus();
        input.setText(value);
        // Leaving the field triggers validation; focus goes to field 6, or to field 0 when field 6
        // itself is being tested.
        screen.findViewById(field == 6 ? 0 : 6).requestFocus();
        // Clearing after focus has left makes the next setText of the same value a real text
        // change; the checks below show the stored value is not overwritten.
        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no alert dialog is active, which check treats as "no band".
        return (AlertDialog) DialogManager.getActiveAlertDialog();
    }

    private DataVO stored(int field) {
        VitalVO v = App.getVitalVO();
        // Index order matches the field ids: 0 systolic, 1 diastolic, 2 pulse, 3 respiratory, 4
        // glycemie, 5 temperature, 6 weight.
        return new DataVO[]{v.getSystolic(), v.getDiastolic(), v.getPulse(), v.getRespiratory(),
                v.getGlycemie(), v.getTemperature(), v.getWeight()}[field];
    }

    /**
     * Pairs of value and expected band (-1: none); the last band of the list is the implausible
     * one, shown with the fixed text; errorBand is shown as an error dialog, the others as info.
     */
    private void check(int field, String sign, int errorBand, int... cases) {
        String[] kinds = res.getStringArray(array(sign, "kind"));
        String[] titles = res.getStringArray(array(sign, "title"));
        String[] msgs = res.getStringArray(array(sign, "msg"));
        // Cases are read in pairs; for systolic, "49, 4" means entering 49 must give band 4, the
        // implausible one.
        for (int i = 0; i < cases.length; i += 2) {
            int value = cases[i];
            int band = cases[i + 1];
            String at = sign + " " + value;
            App.vitalVO = new VitalVO();
            AlertDialog dialog = enter(field, String.valueOf(value));
            DataVO data = stored(field);
            assertEquals(at, value, data.value);
            if (band < 0) {
                assertNull(at, dialog);
                assertNull(at, data.alertKind);
                continue;
            }
            assertTrue(at, dialog != null && dialog.isShowing());
            assertEquals(at, band == errorBand ? "error_dialog" : "info_dialog", DialogManager.getActiveDialog());
            assertEquals(at, titles[band], shadowOf(dialog).getTitle().toString());
            // The implausible band shows the fixed validator_unreal text, while the stored
            // alertMessage still holds that band's resource message.
            String shown = band == kinds.length - 1 ? screen.getString(R.string.validator_unreal) : msgs[band];
            assertEquals(at, shown, ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
            assertEquals(at, kinds[band], data.alertKind);
            assertEquals(at, titles[band], data.alertTitle);
            assertEquals(at, msgs[band], data.alertMessage);
        }
    }

    @Test
    public void systolicBandsAndSameValueAgain() {
        int[] t = limits("systolic");
        // Values from t[0] up to t[1]-1 raise no alert. Below t[0] down to 50 is band 0. Bands 1
        // to 3 start at t[1], t[2] and t[3]; band 3 is the error dialog, up to 250.
        check(0, "systolic", 3, 49, 4, 50, 0, t[0] - 1, 0, t[0], -1, t[1] - 1, -1, t[1], 1,
                t[2] - 1, 1, t[2], 2, t[3] - 1, 2, t[3], 3, 250, 3, 251, 4);
        App.vitalVO = new VitalVO();
        // App.vitalVO is not reset between these two entries, so the second shows that entering
        // the value already stored opens no dialog.
        assertTrue(enter(0, "251") != null);
        assertNull("same value again: no dialog", enter(0, "251"));
    }

    @Test
    public void diastolicBands() {
        int[] t = limits("diastolic");
        check(1, "diastolic", 3, 19, 4, 20, 0, t[0] - 1, 0, t[0], -1, t[1] - 1, -1, t[1], 1,
                t[2] - 1, 1, t[2], 2, t[3] - 1, 2, t[3], 3, 150, 3, 151, 4);
    }

    @Test
    public void pulseBands() {
        int[] t = limits("pulse");
        // For pulse the normal range is t[1] to t[2] inclusive. t[0] starts band 1, and band 4,
        // the error band, runs from t[4] to 300; 301 is implausible.
        check(2, "pulse", 4, 19, 5, 20, 0, t[0] - 1, 0, t[0], 1, t[1] - 1, 1, t[1], -1, t[2], -1,
                t[2] + 1, 2, t[3] - 1, 2, t[3], 3, t[4] - 1, 3, t[4], 4, t[4] + 1, 4, 300, 4, 301, 5);
    }

    @Test
    public void correctedValueKeepsNoAlertOfTheEarlierOne() {
        // Each pair first raises an alert and then corrects it to a normal value. Weight is left
        // out because it has no alert band.
        String[][] wrongThenRight = {{"200", "120"}, {"120", "80"}, {"30", "80"}, {"5", "15"},
                {"2", "6"}, {"40", "36"}};
        for (int field = 0; field < wrongThenRight.length; field++) {
            enter(field, wrongThenRight[field][0]);
            assertTrue("field " + field, stored(field).alertKind != null);
            enter(field, wrongThenRight[field][1]);
            DataVO data = stored(field);
            assertEquals(Long.parseLong(wrongThenRight[field][1]), data.value);
            assertNull("field " + field, data.alertKind);
            assertNull("field " + field, data.alertTitle);
            assertNull("field " + field, data.alertMessage);
        }
    }

    @Test
    public void respiratoryBands() {
        int[] t = limits("respiratory");
        // For respiratory the low band 0 is the error dialog, and values from t[0] to t[1] raise
        // no alert.
        check(3, "respiratory", 0, 1, 0, t[0] - 1, 0, t[0], -1, t[1], -1, t[1] + 1, 1, 200, 1, 201, 2);
    }

    @Test
    public void glycemieBands() {
        int[] t = limits("glycemie");
        // For glycemie the limits are in reverse order: below t[1] is band 1 and above t[0] is
        // band 0. There is no error band, so both show as info.
        check(4, "glycemie", -1, 1, 1, t[1] - 1, 1, t[1], -1, t[0], -1, t[0] + 1, 0, 60, 0, 61, 2);
    }

    @Test
    public void temperatureBandsAndWeightWithoutAlert() {
        int[] t = limits("temperature");
        check(5, "temperature", -1, 32, 2, 33, 0, t[0] - 1, 0, t[0], -1, t[1], -1, t[1] + 1, 1,
                43, 1, 44, 2);
        // Weight raises no alert at either end of its range.
        check(6, "weight", -1, 40, -1, 250, -1);
    }
}
