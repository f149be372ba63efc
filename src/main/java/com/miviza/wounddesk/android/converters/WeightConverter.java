/*
 * Converts between grams and pounds at 0.0022 pounds per gram, so 1000 g gives 2.2 pounds.
 */
package com.miviza.wounddesk.android.converters;

public class WeightConverter {

	public static double poundToGram(final double pound) {
		return pound / 0.0022;
	}

	public static double gramToPound(final double gram) {
		return gram * 0.0022;
	}
}
