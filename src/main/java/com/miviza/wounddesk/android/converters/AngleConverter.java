/*
 * Converts angles among degrees, radians and gradians. Conversions to or from radians go through
 * degrees, and a gradian is taken as 0.9 degrees, so 90 degrees gives 100 gradians.
 */
package com.miviza.wounddesk.android.converters;

public class AngleConverter {

	public static double degreesToRadians(final double degrees) {
		return degrees * (Math.PI/180.0);
	}

	public static double degreesToGradians(final double degrees) {
		return degrees / 0.9;
	}

	public static double radiansToDegrees(final double radians) {
		return radians * (180.0/Math.PI);
	}

	public static double radiansToGradians(final double radians) {
		return radiansToDegrees(radians) / 0.9;
	}

	public static double gradiansToDegrees(final double gradians) {
		return gradians * 0.9;
	}

	public static double gradiansToRadians(final double gradians) {
		return degreesToRadians(gradians * 0.9);
	}
}
