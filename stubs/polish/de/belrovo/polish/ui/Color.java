/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a colour of the style sheet.
 */
package de.belrovo.polish.ui;

public class Color {
	public Color(int argb) {
		this(argb, false);
	}

	/**
	 * A dynamic colour names a system colour in J2ME Polish. The look is not drawn, so nothing
	 * keeps the colour.
	 */
	public Color(int argb, boolean isDynamic) {
	}
}
