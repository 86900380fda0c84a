/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): the kinds of choice (MIDP values; the app passes the literal 1 for EXCLUSIVE). Every
 * kind but MULTIPLE (POPUP too) holds one selected choice at most.
 */
package de.belrovo.polish.ui;

public interface Choice {
	int EXCLUSIVE = 1;
	int MULTIPLE = 2;
	int POPUP = 4;
}
