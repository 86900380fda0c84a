/*
 * Stand-in for the de.belrovo.polish location API (a renamed J2ME Polish for Android, served by no
 * registry): a location request that failed; a message with "time" in it tells of a timeout.
 */
package de.belrovo.polish.android.location;

public class LocationException extends Exception {
	public LocationException() {
	}

	public LocationException(String message) {
		super(message);
	}
}
