package com.miviza.wounddesk.android.converters;

import android.content.Context;

public class DigitsConverter {

	/**
	 * Scales a value by the screen density of the device and rounds it
	 * to the nearest whole number.
	 *
	 * @param px Value to be scaled
	 *
	 * @return The scaled value as an int
	 */
	public static int pixelToDps(Context context, final float px) {
		// Density is 1.0 at 160 dpi; at 2.0, 10 px gives 20, so this multiplies by density rather
		// than dividing.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest; negative values round
		// toward zero instead.
		return (int)(px * scale + 0.5f);
	}

	public static double pixelsToInch(final int pixels, final int dpi) {
		// The cast makes this floating-point division; dpi 0 yields Infinity or NaN, not an
		// exception.
		return (double) pixels/dpi;
	}

	public static double pixelsToMillis(final int pixels, final int dpi) {
		// 25.4 mm per inch: 300 px at 300 dpi is 25.4 mm.
		return pixelsToInch(pixels, dpi) * 25.4;
	}

	public static double pixelsToPoints(final int pixels, final int dpi) {
		// 72 points per inch: 150 px at 300 dpi is 36 points.
		return pixelsToInch(pixels, dpi) * 72.0;
	}

	public static double pointsToPixels(final double points, final int dpi) {
		return millisToPixels(pointsToMillis(points), dpi);
	}

	public static double millisToPixels(final double millis, final int dpi) {
		return millis/25.4 * dpi;
	}

	public static double millisToPoints(final double millis) {
		return millis/25.4 * 72.0;
	}

	public static double pointsToMillis(final double points) {
		return points/72.0 * 25.4;
	}
}
