/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): a MIDlet refusing a change of its state.
 */
package de.belrovo.polish.android.midlet;

public class MIDletStateChangeException extends Exception {
	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String s) {
		super(s);
	}
}
