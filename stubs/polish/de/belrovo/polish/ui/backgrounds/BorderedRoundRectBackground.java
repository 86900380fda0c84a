/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a rounded background of one colour with a border line.
 */
package de.belrovo.polish.ui.backgrounds;

public class BorderedRoundRectBackground extends RoundRectBackground {
	public BorderedRoundRectBackground(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
		super(color, arcWidth, arcHeight);
	}
}
