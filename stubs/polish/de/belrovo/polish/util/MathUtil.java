/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry):
 * rounding.
 */
package de.belrovo.polish.util;

public final class MathUtil {
	private MathUtil() {
	}

	/** The nearest whole number, halves rounded up. */
	public static long round(double value) {
		return Math.round(value);
	}
}
