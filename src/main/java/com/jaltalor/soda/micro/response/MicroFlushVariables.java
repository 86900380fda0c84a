package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A response's variables, held in memory after open() and written on flush() and close() as one
 * record in the store "<projectID>-<clientID>-VARS", e.g. "12-3-VARS". The record is exactly the
 * binary form of Variables (int length, then int count and each Variable record), the form the
 * variables travel in: read() returns it for upload and save() stores what the server sends.
 */
public class MicroFlushVariables extends Variables
{
	private static final String VARIABLES_STORE_SUFFIX = "-VARS";

	private String m_storeName;
	private Vector m_vars = null; //null until opened
	private Hashtable m_varHash = null; //keyed by variable ID and index

	public MicroFlushVariables(Response response)
	{
		m_storeName = response.getProjectID() + "-" + response.getClientID() + VARIABLES_STORE_SUFFIX;
	}

	/**
	 * Loads the stored variables. A missing store is created empty when create is true, and is an
	 * IOException otherwise.
	 */
	public void open(boolean create) throws IOException
	{
		boolean exists = MicroUtils.hasRecordStore(m_storeName);
		if (!exists && !create)
			throw new IOException("Failed to open variables " + m_storeName + ": not found");

		m_vars = new Vector();
		m_varHash = new Hashtable();
		if (exists)
			deserialize(new DataInputStream(new ByteArrayInputStream(read())));
		else
			flush();
	}

	/**
	 * Writes the variables, then drops them from memory.
	 */
	public void close() throws IOException
	{
		if (m_vars != null)
		{
			flush();
			m_vars = null;
			m_varHash = null;
		}
	}

	public void delete() throws IOException
	{
		m_vars = null;
		m_varHash = null;
		MicroUtils.deleteRecordStore(m_storeName);
	}

	public void flush() throws IOException
	{
		save(MicroUtils.serialize(this, 2));
	}

	/**
	 * @return the stored record; IOException when there is none
	 */
	public byte[] read() throws IOException
	{
		byte[] data;
		try
		{
			data = MicroUtils.readRecord(m_storeName);
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to read variables " + m_storeName + ": " + ex.toString());
		}
		if (data == null)
			throw new IOException("Variables " + m_storeName + " are empty");
		return data;
	}

	/**
	 * Stores data as the one record, overwriting the first existing record or adding one.
	 */
	public void save(byte[] data) throws IOException
	{
		try
		{
			MicroUtils.saveRecord(m_storeName, data);
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to save variables " + m_storeName + ": " + ex.toString());
		}
	}

	public void appendVariable(Variable var) throws IOException
	{
		m_vars.addElement(var);
		m_varHash.put(key(var.getVariableID(), var.getIndex()), var);
	}

	public Variable findVariable(int variableID, int index) throws IOException
	{
		return (Variable) m_varHash.get(key(variableID, index));
	}

	public Enumeration getVariables() throws IOException
	{
		return m_vars.elements();
	}

	public void setVariable(Variable var) throws IOException
	{
		Variable old = findVariable(var.getVariableID(), var.getIndex());
		if (old == null)
			appendVariable(var);
		else if (old != var)
		{
			m_vars.setElementAt(var, m_vars.indexOf(old));
			m_varHash.put(key(var.getVariableID(), var.getIndex()), var);
		}
	}

	public void removeVariable(int variableID, int index) throws IOException
	{
		Variable old = (Variable) m_varHash.remove(key(variableID, index));
		if (old != null)
			m_vars.removeElement(old);
	}

	private static String key(int variableID, int index)
	{
		return variableID + "_" + index;
	}
}
