/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): receives the commands of a screen.
 */
package de.belrovo.polish.ui;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
