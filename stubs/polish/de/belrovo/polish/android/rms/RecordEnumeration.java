/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): the records of a store, walked forward.
 */
package de.belrovo.polish.android.rms;

public interface RecordEnumeration {
	boolean hasNextElement();

	byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	int nextRecordId() throws InvalidRecordIDException;

	int numRecords();

	void destroy();
}
