package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A response's form stack, held in memory after open() and written on flush() and close() as one
 * record in the store "<projectID>-<clientID>-STACK", e.g. "12-3-STACK". The record is the
 * binary form of FormStack (int length, then int count and each FormStackRec, bottom first).
 */
public class MicroFlushFormStack extends FormStack
{
	private static final String FORM_STACK_STORE_SUFFIX = "-STACK";

	private String m_storeName;
	private Vector m_stack = null; //bottom first; null until opened

	public MicroFlushFormStack(Response response)
	{
		m_storeName = response.getProjectID() + "-" + response.getClientID() + FORM_STACK_STORE_SUFFIX;
	}

	/**
	 * Loads the stored stack. A missing store is created empty when create is true, and is an
	 * IOException otherwise.
	 */
	public void open(boolean create) throws IOException
	{
		boolean exists = MicroUtils.hasRecordStore(m_storeName);
		if (!exists && !create)
			throw new IOException("Failed to open form stack " + m_storeName + ": not found");

		m_stack = new Vector();
		if (exists)
		{
			byte[] data;
			try
			{
				data = MicroUtils.readRecord(m_storeName);
			}
			catch (RecordStoreException ex)
			{
				throw new IOException("Failed to open form stack " + m_storeName + ": " + ex.toString());
			}
			if (data != null)
				deserialize(new DataInputStream(new ByteArrayInputStream(data)));
		}
		else
			flush();
	}

	/**
	 * Writes the stack, then drops it from memory.
	 */
	public void close() throws IOException
	{
		if (m_stack != null)
		{
			flush();
			m_stack = null;
		}
	}

	public void delete() throws IOException
	{
		m_stack = null;
		MicroUtils.deleteRecordStore(m_storeName);
	}

	/**
	 * Writes the stack as the one record, overwriting the first existing record or adding one.
	 */
	public void flush() throws IOException
	{
		byte[] data = MicroUtils.serialize(this, 2);
		try
		{
			MicroUtils.saveRecord(m_storeName, data);
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to save form stack " + m_storeName + ": " + ex.toString());
		}
	}

	public int getFormStackCount() throws IOException
	{
		return m_stack.size();
	}

	/**
	 * Enumerates a copy, so records may be removed while it runs.
	 */
	public Enumeration getFormStackRecs() throws IOException
	{
		return ((Vector) m_stack.clone()).elements();
	}

	/**
	 * @return the top record, or null when the stack is empty
	 */
	public FormStackRec peekFormStackRec() throws IOException
	{
		return m_stack.isEmpty() ? null : (FormStackRec) m_stack.lastElement();
	}

	/**
	 * @return the top record, removed, or null when the stack is empty
	 */
	public FormStackRec popFormStackRec() throws IOException
	{
		FormStackRec rec = peekFormStackRec();
		if (rec != null)
			m_stack.removeElementAt(m_stack.size() - 1);
		return rec;
	}

	public void pushFormStackRec(FormStackRec rec) throws IOException
	{
		m_stack.addElement(rec);
	}

	public void removeFormStackRec(FormStackRec rec) throws IOException
	{
		m_stack.removeElement(rec);
	}
}
