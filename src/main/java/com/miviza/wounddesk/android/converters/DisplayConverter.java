package com.miviza.wounddesk.android.converters;

import android.content.Context;
import android.util.TypedValue;

/**
 * Example: 16 dp at density 2.0 gives 32 px.
 */
public class DisplayConverter {

	public static int dpToPx(final Context context, final int dp) {
		// Rounded to the nearest pixel for the screen density of the context.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
