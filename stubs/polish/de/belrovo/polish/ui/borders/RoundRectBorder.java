/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a border line with rounded corners.
 */
package de.belrovo.polish.ui.borders;

public class RoundRectBorder extends SimpleBorder {
	public RoundRectBorder(int color, int borderWidth, int arcWidth, int arcHeight) {
		super(color, borderWidth);
	}
}
