/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): a record store that cannot take more data.
 */
package de.belrovo.polish.android.rms;

public class RecordStoreFullException extends RecordStoreException {
	public RecordStoreFullException() {
	}

	public RecordStoreFullException(String message) {
		super(message);
	}
}
