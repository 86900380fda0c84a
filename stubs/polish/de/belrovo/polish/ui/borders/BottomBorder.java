/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a border line on the bottom side only.
 */
package de.belrovo.polish.ui.borders;

public class BottomBorder extends SimpleBorder {
	public BottomBorder(int color, int borderWidth) {
		super(color, borderWidth);
	}
}
