/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a plain background of one colour.
 */
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;
import de.belrovo.polish.ui.Color;

public class SimpleBackground extends Background {
	public SimpleBackground(Color color) {
	}
}
