/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): receives the commands of an item (its default command on a tap, and the commands
 * added to it).
 */
package de.belrovo.polish.ui;

public interface ItemCommandListener {
	void commandAction(Command c, Item item);
}
