/*
 * Tests the vital-parameters screen within the consultation flow. The first case reaches it from
 * login through the patients list and a patient's assessment button. It enters seven normal
 * values, checks that no dialog appears, and taps the screen's last view. It then checks that the
 * values are stored in App and that the camera permission is requested before the camera screen
 * opens. The second case enters out-of-range values and checks the dialog shown and what the
 * stored value records. The field ids are the indexes 0 to 6, which enter depends on.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.ui.CameraActivity;
import com.miviza.wounddesk.android.ui.PatientActivity;
import com.miviza.wounddesk.android.ui.PatientsActivity;
import com.miviza.wounddesk.android.ui.VitalParametersActivity;
import com.miviza.wounddesk.android.vo.VitalVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class VitalParametersTest extends ScreenTestBase {

    /**
     * Set by each test before enter is called; enter reads its fields from it.
     */
    private VitalParametersActivity screen;

    /** Types each value into its field (0 systolic ... 6 weight) and leaves it, as the user does. */
    private void enter(int field, String value) {
        EditText input = screen.findViewById(field);
        input.requestFocus();
        input.setText(value);
        // Moving focus to the next field triggers the check that runs when a field is left; field
        // 6 wraps back to field 0.
        screen.findViewById(field == 6 ? 0 : field + 1).requestFocus();
    }

    private AlertDialog alert() {
        // Robolectric keeps the most recently shown alert dialog across the whole test, so this is
        // the dialog of the last entry.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void consultationStartsWithTheVitalsWhichNextStoresBeforeThePhoto() throws Exception {
        registerAndLogin().findViewById(R.id.card_1).performClick();
        PatientsActivity patients = next(PatientsActivity.class);
        ListView list = patients.findViewById(R.id.lv);
        // The patients list fills asynchronously, so the click waits for an adapter with at least
        // one row.
        waitFor("patients", () -> list.getAdapter() != null && list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(PatientActivity.class).findViewById(R.id.button_assessment).performClick();
        screen = next(VitalParametersActivity.class);

        // The dialog count is recorded so the assert below can show that normal values open no
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        String[] values = {"120", "80", "72", "16", "6", "37", "70"};
        for (int i = 0; i < values.length; i++) enter(i, values[i]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the layout root acts as Next; clicking it stores the values and
        // requests the camera permission.
        root.getChildAt(root.getChildCount() - 1).performClick();

        VitalVO vital = App.getVitalVO();
        assertArrayEquals(new long[] {120, 80, 72, 16, 6, 37, 70}, vital.getVitalData());
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric shows no permission prompt, so the grant is recorded on the shadow and the
        // result is delivered to the screen by hand.
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        asksFor(CameraActivity.class);
    }

    @Test
    public void outOfBandValuesShowTheirAlert() throws Exception {
        registerAndLogin();
        screen = start(VitalParametersActivity.class);

        // 185 is above the highest systolic limit, so an error dialog opens and the stored value
        // is marked with the alert kind.
        enter(0, "185");
        assertEquals("Hypertension grade 3", shadowOf(alert()).getTitle().toString());
        assertEquals("Systolic pressure 180 mmHg or more. Inform the physician at once.",
                ((TextView) alert().findViewById(R.id.msg)).getText().toString());
        assertEquals("error_dialog", DialogManager.getActiveDialog());
        assertEquals("alert", App.getVitalVO().getSystolic().alertKind);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // 45 is outside the plausible range for temperature, so an info dialog shows the fixed
        // implausible-value text, and the value is still stored.
        enter(5, "45");
        assertEquals("info_dialog", DialogManager.getActiveDialog());
        assertEquals(screen.getString(R.string.validator_unreal),
                ((TextView) alert().findViewById(R.id.msg)).getText().toString());
        assertEquals(45, App.getVitalVO().getTemperature().value);
    }
}
