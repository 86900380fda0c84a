/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): picks the records an enumeration returns.
 */
package de.belrovo.polish.android.rms;

public interface RecordFilter {
	boolean matches(byte[] candidate);
}
