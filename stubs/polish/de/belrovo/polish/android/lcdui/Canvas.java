/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): the low-level screen; the app reads only its key codes (MIDP values, the digits
 * '0' to '9', so keyCode - KEY_NUM0 is the digit).
 */
package de.belrovo.polish.android.lcdui;

import de.belrovo.polish.ui.Displayable;

public abstract class Canvas extends Displayable {
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM9 = 57;
}
