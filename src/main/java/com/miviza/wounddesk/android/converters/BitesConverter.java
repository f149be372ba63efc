/*
 * Converts data sizes among bits, bytes, kilobits and kilobytes in int arithmetic, with eight bits
 * to a byte and 1024 to the kilo. Division truncates, so 1000 bits gives 0 kilobits, and large
 * products wrap past Integer.MAX_VALUE.
 */
package com.miviza.wounddesk.android.converters;

public class BitesConverter {

	public static int bitsToKilobits(final int bits) {
		return bits/1024;
	}

	public static int bitsToBytes(final int bits) {
		return bits/8;
	}

	public static int bitsToKilobytes(final int bits) {
		return bits/(1024 * 8);
	}

	public static int bytesToBits(final int bytes) {
		return bytes * 8;
	}

	public static int bytesToKilobits(final int bytes) {
		// 1024 bits per kilobit divided by 8 bits per byte gives 128 bytes per kilobit.
		return bytes/128;
	}

	public static int bytesToKilobytes(final int bytes) {
		return bytes/1024;
	}

	public static int kilobitsToBits(final int kilobits) {
		return kilobits * 1024;
	}

	public static int kilobitsToBytes(final int kilobits) {
		return kilobits * 128;
	}

	public static int kilobitsToKilobytes(final int kilobits) {
		return kilobits/8;
	}

	public static int kilobytesToBits(final int kilobytes) {
		return kilobytes * 1024 * 8;
	}

	public static int kilobytesToBytes(final int kilobytes) {
		return kilobytes * 1024;
	}

	public static int kilobytesToKilobits(final int kilobytes) {
		return kilobytes * 8;
	}
}
