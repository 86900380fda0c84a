/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): told when the user changes an item (a choice, a slider, a text field).
 */
package de.belrovo.polish.ui;

public interface ItemStateListener {
	void itemStateChanged(Item item);
}
