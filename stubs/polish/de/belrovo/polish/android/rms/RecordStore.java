/*
 * Stand-in for the de.belrovo.polish record store (a renamed J2ME Polish for Android, served by no
 * registry): MIDP record stores kept in the app's files, so they last across restarts.
 *
 * Each store is a folder below <files dir>/rms/, named after the store (URL-encoded). It holds one
 * file per record, named by the record id, and a file "next" with the next id and the version.
 * Ids ascend from 1 and are never reused, even after deletes. The files dir comes from the
 * Application (AppContext), so stores open without an Activity, e.g. in a BroadcastReceiver.
 * Opened stores are shared by name and counted as in MIDP: the last closeRecordStore closes it.
 */
package de.belrovo.polish.android.rms;

import de.belrovo.polish.android.AppContext;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore {
	private static final String NEXT_FILE = "next";
	/** Open stores by folder path: a new files dir (as in a new test application) gets new stores. */
	private static final Hashtable s_open = new Hashtable();

	private final String m_name;
	private final File m_dir;
	/** The ids of the records, ascending Integers. */
	private final Vector m_ids = new Vector();
	private final Vector m_listeners = new Vector();
	private int m_openCount;
	private int m_nextId = 1;
	private int m_version;

	private RecordStore(String name, File dir) {
		m_name = name;
		m_dir = dir;
		String[] files = dir.list();
		for (int i = 0; files != null && i < files.length; i++) {
			int id = parseId(files[i]);
			if (id > 0) {
				m_ids.addElement(Integer.valueOf(id));
				m_nextId = Math.max(m_nextId, id + 1);
			}
		}
		Collections.sort(m_ids);
		try {
			String[] next = new String(readFile(new File(dir, NEXT_FILE)), "UTF-8").trim().split(" ");
			m_nextId = Math.max(m_nextId, Integer.parseInt(next[0]));
			m_version = Integer.parseInt(next[1]);
		} catch (Exception e) {
			// a new store, or a "next" file cut short: the record files give the next id
		}
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		File dir = storeDir(name);
		synchronized (s_open) {
			RecordStore store = (RecordStore) s_open.get(dir.getPath());
			if (store == null) {
				boolean exists = new File(dir, NEXT_FILE).exists();
				if (!exists && !createIfNecessary)
					throw new RecordStoreNotFoundException(name);
				if (!exists && !dir.isDirectory() && !dir.mkdirs())
					throw new RecordStoreException("Cannot create record store " + name);
				store = new RecordStore(name, dir);
				if (!exists)
					store.writeNext();
				s_open.put(dir.getPath(), store);
			}
			synchronized (store) {
				store.m_openCount++;
			}
			return store;
		}
	}

	/** Deleting a store that is still open closes it for every holder. */
	public static void deleteRecordStore(String name) throws RecordStoreException, RecordStoreNotFoundException {
		File dir = storeDir(name);
		synchronized (s_open) {
			if (!new File(dir, NEXT_FILE).exists())
				throw new RecordStoreNotFoundException(name);
			RecordStore store = (RecordStore) s_open.remove(dir.getPath());
			if (store != null) {
				synchronized (store) {
					store.m_openCount = 0;
				}
			}
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			if (!dir.delete())
				throw new RecordStoreException("Cannot delete record store " + name);
		}
	}

	/** The names of all stores; an empty array when there are none. */
	public static String[] listRecordStores() {
		File[] dirs = rootDir().listFiles();
		Vector names = new Vector();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (new File(dirs[i], NEXT_FILE).exists()) {
				try {
					names.addElement(URLDecoder.decode(dirs[i].getName(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (s_open) {
			synchronized (this) {
				checkOpen();
				if (--m_openCount == 0) {
					s_open.remove(m_dir.getPath());
					m_listeners.removeAllElements();
				}
			}
		}
	}

	public synchronized String getName() throws RecordStoreNotOpenException {
		checkOpen();
		return m_name;
	}

	public synchronized int getVersion() throws RecordStoreNotOpenException {
		checkOpen();
		return m_version;
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return m_ids.size();
	}

	/** The bytes of all records together (what a reader needs to hold them all). */
	public synchronized int getSize() throws RecordStoreNotOpenException {
		checkOpen();
		long size = 0;
		for (int i = 0; i < m_ids.size(); i++)
			size += new File(m_dir, m_ids.elementAt(i).toString()).length();
		return (int) size;
	}

	public synchronized int getSizeAvailable() throws RecordStoreNotOpenException {
		checkOpen();
		return (int) Math.min(Integer.MAX_VALUE, m_dir.getUsableSpace());
	}

	public synchronized long getLastModified() throws RecordStoreNotOpenException {
		checkOpen();
		return new File(m_dir, NEXT_FILE).lastModified();
	}

	public synchronized void addRecordListener(RecordListener listener) {
		if (!m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public synchronized void removeRecordListener(RecordListener listener) {
		m_listeners.removeElement(listener);
	}

	public synchronized int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		return m_nextId;
	}

	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		int id;
		synchronized (this) {
			checkOpen();
			id = m_nextId;
			writeFile(Integer.toString(id), data, offset, numBytes);
			m_nextId++;
			m_version++;
			writeNext();
			m_ids.addElement(Integer.valueOf(id));
		}
		notifyListeners(1, id);
		return id;
	}

	public void deleteRecord(int recordId)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (this) {
			checkOpen();
			if (!m_ids.removeElement(Integer.valueOf(recordId)))
				throw new InvalidRecordIDException("No record " + recordId);
			new File(m_dir, Integer.toString(recordId)).delete();
			m_version++;
			writeNext();
		}
		notifyListeners(3, recordId);
	}

	/** Copies the record into buffer at offset and returns its length. */
	public int getRecord(int recordId, byte[] buffer, int offset)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] data = getRecord(recordId);
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
	}

	/** The record's bytes; an empty record gives an empty array, never null. */
	public synchronized byte[] getRecord(int recordId)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		checkOpen();
		checkId(recordId);
		try {
			return readFile(new File(m_dir, Integer.toString(recordId)));
		} catch (IOException e) {
			throw new RecordStoreException("Cannot read record " + recordId + ": " + e);
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		synchronized (this) {
			checkOpen();
			checkId(recordId);
			writeFile(Integer.toString(recordId), newData, offset, numBytes);
			m_version++;
			writeNext();
		}
		notifyListeners(2, recordId);
	}

	/**
	 * The enumeration is a snapshot of the ids when it is made (keepUpdated is not followed), so
	 * records may be deleted while walking it. Without a comparator it runs in ascending id order.
	 */
	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
			throws RecordStoreNotOpenException {
		Vector ids;
		synchronized (this) {
			checkOpen();
			ids = (Vector) m_ids.clone();
		}
		return new RecordList(this, ids, filter, comparator);
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (m_openCount <= 0)
			throw new RecordStoreNotOpenException("Record store " + m_name + " is not open");
	}

	private void checkId(int recordId) throws InvalidRecordIDException {
		if (!m_ids.contains(Integer.valueOf(recordId)))
			throw new InvalidRecordIDException("No record " + recordId);
	}

	/** kind: 1 added, 2 changed, 3 deleted. */
	private void notifyListeners(int kind, int recordId) {
		Vector listeners;
		synchronized (this) {
			listeners = (Vector) m_listeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			RecordListener listener = (RecordListener) listeners.elementAt(i);
			if (kind == 1)
				listener.recordAdded(this, recordId);
			else if (kind == 2)
				listener.recordChanged(this, recordId);
			else
				listener.recordDeleted(this, recordId);
		}
	}

	private void writeNext() throws RecordStoreException {
		byte[] next = (m_nextId + " " + m_version).getBytes();
		writeFile(NEXT_FILE, next, 0, next.length);
	}

	/** Writes a file whole through a temporary file, so a crash leaves the old or the new content. */
	private void writeFile(String fileName, byte[] data, int offset, int length) throws RecordStoreException {
		File tmp = new File(m_dir, fileName + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				if (length > 0)
					out.write(data, offset, length);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(new File(m_dir, fileName)))
				throw new IOException("Cannot rename " + tmp);
		} catch (IOException e) {
			tmp.delete();
			if (m_dir.getUsableSpace() < length)
				throw new RecordStoreFullException(e.toString());
			throw new RecordStoreException(e.toString());
		}
	}

	private static byte[] readFile(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}

	private static int parseId(String fileName) {
		try {
			return Integer.parseInt(fileName);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static File rootDir() {
		return new File(AppContext.get().getFilesDir(), "rms");
	}

	/** URL-encoded, with "." encoded too, so no name gives "." or "..". */
	private static File storeDir(String name) {
		try {
			return new File(rootDir(), URLEncoder.encode(name, "UTF-8").replace(".", "%2E"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
