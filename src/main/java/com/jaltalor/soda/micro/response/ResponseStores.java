package com.jaltalor.soda.micro.response;

import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * What the response stores of this package share: the filter of the version-1 stores, whose
 * records begin (after their length) with two ints, a Variable's variable ID and index or a
 * FormStackRec's form ID and index; and their opening and closing.
 */
final class ResponseStores
{
	private ResponseStores()
	{
	}

	/**
	 * Matches the records that begin with an ID and an index. A record too short to hold them
	 * never matches.
	 */
	static class IdIndexFilter implements RecordFilter
	{
		private int m_ID;
		private int m_index;

		IdIndexFilter(int ID, int index)
		{
			m_ID = ID;
			m_index = index;
		}

		public boolean matches(byte[] candidate)
		{
			try
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				dis.readInt(); // length
				return (dis.readInt() == m_ID && dis.readInt() == m_index);
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	/**
	 * Opens a version-1 store; a failure names what it holds ("variables", "form stack").
	 */
	static RecordStore open(String storeName, boolean create, String what) throws IOException
	{
		try
		{
			return RecordStore.openRecordStore(storeName, create);
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to open " + what + " " + storeName + ": " + ex.toString());
		}
	}

	/**
	 * Closes a version-1 store unless it is null (never opened).
	 */
	static void close(RecordStore store, String storeName, String what) throws IOException
	{
		try
		{
			if (store != null)
				store.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to close " + what + " " + storeName + ": " + ex.toString());
		}
	}
}
