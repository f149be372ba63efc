/*
 * Converts between gallons and liters, taking one gallon as 3.7854 liters.
 */
package com.miviza.wounddesk.android.converters;

public class VolumeConverter {

	public static double gallonToLiter(final double gallon) {
		return gallon * 3.7854;
	}

	public static double literToGallon(final double liter) {
		return liter/3.7854;
	}
}
