/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a border line on all four sides.
 */
package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

public class SimpleBorder extends Border {
	public SimpleBorder(int color, int borderWidth) {
	}
}
