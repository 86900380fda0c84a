/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a length of the style sheet, in pixels or in percent of the available width.
 */
package de.belrovo.polish.ui;

public class Dimension {
	final int value;
	final boolean isPercent;

	public Dimension(int value) {
		this(value, false);
	}

	public Dimension(int value, boolean isPercent) {
		this.value = value;
		this.isPercent = isPercent;
	}

	/** The length in pixels, a percentage taken of available. */
	int getValue(int available) {
		return isPercent ? value * available / 100 : value;
	}
}
