package com.miviza.wounddesk.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.validator.ValidatorUtils;

/**
 * Checks the inputs of dialogs and marks the fields in error.
 */
public final class ValidateUtils {

    private static final String logTag = LogUtils.makeLogTag(ValidateUtils.class);

    // Prevents the initialization of this utility class
    private ValidateUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * The support dialog's message (R.id.msg) needs at least 3 characters, as the feedback
     * comment does.
     */
    public static boolean validateSupportDialog(Context context, View view) {
        LogUtils.LOGD(logTag, "--- validateSupportDialog() ---");
        EditText messageInput = (EditText) view.findViewById(R.id.msg);
        messageInput.setError(null);
        if (!ValidatorUtils.hasText(messageInput.getText().toString(), 3)) {
            messageInput.setError(context.getString(R.string.validator_comments));
            return false;
        }
        return true;
    }

    /**
     * Width and height must be numbers greater than 0; depth must be a number.
     */
    public static boolean validateMeasurmentDialog(Context context, EditText widthInput, EditText heightInput, EditText depthInput) {
        LogUtils.LOGD(logTag, "--- validateMeasurmentDialog() ---");
        boolean valid = validatePositiveNumber(context, widthInput);
        valid = validatePositiveNumber(context, heightInput) && valid;
        depthInput.setError(null);
        try {
            Double.parseDouble(depthInput.getText().toString());
        } catch (NumberFormatException e) {
            depthInput.setError(context.getString(R.string.validator_unreal));
            return false;
        }
        return valid;
    }

    private static boolean validatePositiveNumber(Context context, EditText input) {
        input.setError(null);
        double value;
        try {
            value = Double.parseDouble(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (!(value > 0) || Double.isInfinite(value)) {
            input.setError(context.getString(R.string.validator_unreal));
            return false;
        }
        return true;
    }
}
