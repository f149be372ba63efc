package com.miviza.wounddesk.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number parsing and rounding.
 */
public final class NumberUtils {

    // Prevents the initialization of this utility class
    private NumberUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Parses whole numbers; a decimal such as "37.5" or "37,5" is rounded to the nearest whole
     * number. Null, empty or unparsable text gives 0.
     */
    public static long stringToLong(String value) {
        if (value == null) return 0;
        String text = value.trim();
        if (text.length() == 0) return 0;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return Math.round(Double.parseDouble(text.replace(',', '.')));
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
