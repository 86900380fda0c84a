/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): a record id that names no record.
 */
package de.belrovo.polish.android.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
