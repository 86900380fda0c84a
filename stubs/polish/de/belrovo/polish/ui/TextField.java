/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a text field; the app only uses its clear command, which removes the last character of
 * the native text field it is handed to (UiAccess.handleCommand).
 */
package de.belrovo.polish.ui;

public class TextField extends Item {
	public static Command CLEAR_CMD = new Command(null, Command.ITEM, 1);
}
