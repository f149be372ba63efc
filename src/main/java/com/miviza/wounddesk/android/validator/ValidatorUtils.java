package com.miviza.wounddesk.android.validator;

import android.util.Patterns;

/**
 * Checks of user input text.
 */
public final class ValidatorUtils {

    // Prevents the initialization of this utility class
    private ValidatorUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean hasText(String text) {
        return hasText(text, 1);
    }

    /**
     * True when the text, without leading and trailing white space, is at least minLength long.
     */
    public static boolean hasText(String text, int minLength) {
        // Trimming first makes a text of spaces count as length 0, so hasText rejects it; null is
        // rejected too.
        return text != null && text.trim().length() >= minLength;
    }

    /**
     * True for non-null text that, once trimmed, matches Android's email pattern.
     */
    public static boolean isEmail(String text) {
        // Surrounding spaces are trimmed before matching, so an address typed with a trailing
        // space still passes.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
