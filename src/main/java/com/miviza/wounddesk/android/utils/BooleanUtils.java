package com.miviza.wounddesk.android.utils;

/**
 * Helper methods for boolean objects
 */

public final class BooleanUtils {

	/**
	 * A log prefix
	 */
	private static final String logTag = LogUtils.makeLogTag(BooleanUtils.class);

	// Prevents the initialization of this utility class
	private BooleanUtils() {
		throw new AssertionError("Instantiating utility class...");
	}


	/**
	 * Returns true only for "true" (ignoring case), false otherwise
	 * 
	 * @param string
	 */
	public static Boolean stringToBoolean(String string) {
		// Never returns null; a null string gives false.
		return Boolean.parseBoolean(string);
	}
	
	
	/**
	 * Converts common textual representations (1/0, true/false, yes/no, on/off, null, undefined)
	 * to a Boolean; throws an Error for anything else
	 * 
	 * @param value
	 */
	public static Boolean toBoolean(Object value) {
		// Throws NullPointerException on null input; only the string "null" maps to false.
		String str = value.toString().toLowerCase();
		if (str.equals("1") || str.equals("true") || str.equals("yes") || str.equals("on")) {  		
			return true;
		}
		else if (str.equals("0") || str.equals("false") || str.equals("no") || str.equals("off")  
				|| str.equals("null") || str.equals("undefined")) {           
			return false;
		}
		else {
			// An Error, not an Exception, so ordinary catch (Exception) blocks will not catch it.
			throw new Error("BoolConversion.toBoolean() could not convert input to a proper Boolean value");
		}
	}
	
	
	public static String toString(Boolean bool) {
		// Unboxing throws NullPointerException for a null Boolean.
		String string = (bool) ? "true" : "false";
		return string;
	}

	
	/**
	 * returns 1 for true and 0 for false
	 * 
	 * @param bool
	 */
	public static int booleanToInt(boolean bool) {
		return bool ? 1 : 0;
	}
	
	
	/**
	 * returns true for any value other than 0, false for 0
	 * 
	 * @param i
	 */
	public static boolean intToBoolean(int i) {
		return i != 0;
	}
	
}
