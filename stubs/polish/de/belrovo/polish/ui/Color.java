/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a colour of the style sheet.
 */
package de.belrovo.polish.ui;

public class Color {
	final int argb;

	public Color(int argb) {
		this(argb, false);
	}

	/** A dynamic colour names a system colour in J2ME Polish; here the value is used as it is. */
	public Color(int argb, boolean isDynamic) {
		this.argb = argb;
	}
}
