package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The version-1 form stack store of a response, which MicroFlushFormStack replaced; the upgrade
 * reads it, then deletes it. Store "<projectID>-<clientID>-FORMSTACK", one FormStackRec record
 * (MicroUtils.serialize at version 2) per record, pushed in ascending record order, so the last
 * record is the top.
 */
public class MicroFormStack extends FormStack
{
	private static final String FORM_STACK_STORE_SUFFIX = "-FORMSTACK";

	private String m_storeName;
	private RecordStore m_store = null;

	public MicroFormStack(Response response)
	{
		m_storeName = response.getProjectID() + "-" + response.getClientID() + FORM_STACK_STORE_SUFFIX;
	}

	public void open(boolean create) throws IOException
	{
		m_store = ResponseStores.open(m_storeName, create, "form stack");
	}

	public void close() throws IOException
	{
		ResponseStores.close(m_store, m_storeName, "form stack");
		m_store = null;
	}

	public void delete() throws IOException
	{
		MicroUtils.deleteRecordStore(m_storeName);
	}

	public int getFormStackCount() throws IOException
	{
		return MicroUtils.getRecordCount(m_store, null);
	}

	/**
	 * @return the records from the bottom of the stack to the top
	 */
	public Enumeration getFormStackRecs() throws IOException
	{
		Vector recs = new Vector();
		try
		{
			RecordEnumeration iter = m_store.enumerateRecords(null, null, false);
			while (iter.hasNextElement())
			{
				FormStackRec rec = new FormStackRec();
				MicroUtils.deserialize(rec, iter.nextRecord());
				recs.addElement(rec);
			}
			iter.destroy();
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to read form stack " + m_storeName + ": " + ex.toString());
		}
		return recs.elements();
	}

	/**
	 * @return the top record, or null when the stack is empty
	 */
	public FormStackRec peekFormStackRec() throws IOException
	{
		int recordID = topRecordID();
		if (recordID < 0)
			return null;
		FormStackRec rec = new FormStackRec();
		MicroUtils.deserialize(rec, MicroUtils.getRecord(m_store, recordID));
		return rec;
	}

	/**
	 * @return the top record, removed, or null when the stack is empty
	 */
	public FormStackRec popFormStackRec() throws IOException
	{
		FormStackRec rec = peekFormStackRec();
		if (rec != null)
			MicroUtils.removeRecord(m_store, topRecordID());
		return rec;
	}

	public void pushFormStackRec(FormStackRec rec) throws IOException
	{
		MicroUtils.addRecord(m_store, rec);
	}

	/**
	 * Removes every record of the record's form ID and variable index.
	 */
	public void removeFormStackRec(FormStackRec rec) throws IOException
	{
		MicroUtils.removeRecords(m_store, new ResponseStores.IdIndexFilter(rec.getFormID(), rec.getIndex()));
	}

	private int topRecordID() throws IOException
	{
		int recordID = -1;
		try
		{
			RecordEnumeration iter = m_store.enumerateRecords(null, null, false);
			while (iter.hasNextElement())
				recordID = Math.max(recordID, iter.nextRecordId());
			iter.destroy();
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to read form stack " + m_storeName + ": " + ex.toString());
		}
		return recordID;
	}
}
