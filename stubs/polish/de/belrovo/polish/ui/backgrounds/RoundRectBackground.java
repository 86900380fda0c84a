/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a background of one colour with rounded corners.
 */
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

public class RoundRectBackground extends Background {
	public RoundRectBackground(int color, int arcWidth, int arcHeight) {
	}
}
