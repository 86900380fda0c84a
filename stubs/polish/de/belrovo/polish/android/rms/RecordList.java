/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): the enumeration RecordStore.enumerateRecords returns, a snapshot of the matching ids.
 */
package de.belrovo.polish.android.rms;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

class RecordList implements RecordEnumeration {
	private final RecordStore m_store;
	private Vector m_ids;
	private int m_index;

	RecordList(RecordStore store, Vector ids, RecordFilter filter, final RecordComparator comparator) {
		m_store = store;
		m_ids = new Vector();
		final Hashtable records = new Hashtable();
		for (int i = 0; i < ids.size(); i++) {
			Integer id = (Integer) ids.elementAt(i);
			if (filter == null && comparator == null) {
				m_ids.addElement(id);
				continue;
			}
			try {
				byte[] record = store.getRecord(id.intValue());
				if (filter == null || filter.matches(record)) {
					m_ids.addElement(id);
					if (comparator != null)
						records.put(id, record);
				}
			} catch (RecordStoreException e) {
				// deleted meanwhile: left out
			}
		}
		if (comparator != null) {
			Collections.sort(m_ids, new Comparator() {
				public int compare(Object a, Object b) {
					return comparator.compare((byte[]) records.get(a), (byte[]) records.get(b));
				}
			});
		}
	}

	public synchronized boolean hasNextElement() {
		return m_index < m_ids.size();
	}

	public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		return m_store.getRecord(nextRecordId());
	}

	/** InvalidRecordIDException when no record is left. */
	public synchronized int nextRecordId() throws InvalidRecordIDException {
		if (m_index >= m_ids.size())
			throw new InvalidRecordIDException("No more records");
		return ((Integer) m_ids.elementAt(m_index++)).intValue();
	}

	public synchronized int numRecords() {
		return m_ids.size();
	}

	/**
	 * After destroy this stub acts as an empty enumeration, with numRecords 0, hasNextElement
	 * false and nextRecordId throwing InvalidRecordIDException, unlike MIDP, whose enumeration
	 * methods throw IllegalStateException once it is destroyed.
	 */
	public synchronized void destroy() {
		m_ids = new Vector();
		m_index = 0;
	}
}
