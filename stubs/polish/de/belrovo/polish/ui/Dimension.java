/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a length of the style sheet, in pixels or in percent of the available width.
 */
package de.belrovo.polish.ui;

public class Dimension {
	public Dimension(int value) {
		this(value, false);
	}

	/** The look is not drawn, so nothing keeps the length. */
	public Dimension(int value, boolean isPercent) {
	}
}
