/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): orders the records of an enumeration.
 */
package de.belrovo.polish.android.rms;

public interface RecordComparator {
	int compare(byte[] rec1, byte[] rec2);
}
