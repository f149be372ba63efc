/*
 * Converts time spans among milliseconds, seconds, minutes, hours and days in int arithmetic,
 * building each multi-step conversion by chaining the single-step ones. Each division truncates
 * toward zero, and each multiplication wraps once it passes Integer.MAX_VALUE.
 */
package com.miviza.wounddesk.android.converters;

public class TimeConverter {

	public static int secondsToMilliseconds(final int seconds) {
		return seconds * 1000;
	}

	public static int secondsToMinutes(final int seconds) {
		return seconds/60;
	}

	public static int secondsToHours(final int seconds) {
		// Truncation happens at every stage: 7199 seconds gives 119 minutes, then 1 hour.
		return minutesToHours(secondsToMinutes(seconds));
	}

	public static int secondsToDays(final int seconds) {
		return hoursToDays(secondsToHours(seconds));
	}

	public static int minutesToSeconds(final int minutes) {
		return minutes * 60;
	}

	public static int minutesToMilliseconds(final int minutes) {
		return secondsToMilliseconds(minutesToSeconds(minutes));
	}

	public static int minutesToHours(final int minutes) {
		return minutes/60;
	}

	public static int minutesToDays(final int minutes) {
		return hoursToDays(minutesToHours(minutes));
	}

	public static int hoursToMinutes(final int hours) {
		return hours * 60;
	}

	public static int hoursToSeconds(final int hours) {
		return minutesToSeconds(hoursToMinutes(hours));
	}

	public static int hoursToMilliseconds(final int hours) {
		return secondsToMilliseconds(hoursToSeconds(hours));
	}

	public static int hoursToDays(final int hours) {
		return hours/24;
	}

	public static int daysToHours(final int days) {
		return days * 24;
	}

	public static int daysToMinutes(final int days) {
		return hoursToMinutes(daysToHours(days));
	}

	public static int daysToSeconds(final int days) {
		return minutesToSeconds(daysToMinutes(days));
	}

	/**
	 * One day is 86,400,000 ms. 24 days gives 2,073,600,000, but 25 days would need 2,160,000,000,
	 * which wraps to a negative int.
	 */
	public static int daysToMilliseconds(final int days) {
		return secondsToMilliseconds(daysToSeconds(days));
	}

	public static int millisecondsToSeconds(final int milliseconds) {
		return milliseconds/1000;
	}

	public static int millisecondsToMinutes(final int milliseconds) {
		return secondsToMinutes(millisecondsToSeconds(milliseconds));
	}

	public static int millisecondsToHours(final int milliseconds) {
		return minutesToHours(millisecondsToMinutes(milliseconds));
	}

	/**
	 * Chains through seconds, minutes and hours and truncates at each step, so 86,399,999 ms gives
	 * 23 hours and then 0 days.
	 */
	public static int millisecondsToDays(final int milliseconds) {
		return hoursToDays(millisecondsToHours(milliseconds));
	}
}
