package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The version-1 variables store of a response, which MicroFlushVariables replaced; the upgrade
 * reads it, then deletes it. Store "<projectID>-<clientID>-VARIABLES", one Variable record
 * (MicroUtils.serialize at version 2) per record. Each call reads or writes the store, so the
 * variables handed out are copies: a change is kept by setVariable.
 */
public class MicroVariables extends Variables
{
	private static final String VARIABLES_STORE_SUFFIX = "-VARIABLES";

	private String m_storeName;
	private RecordStore m_store = null;

	public MicroVariables(Response response)
	{
		m_storeName = response.getProjectID() + "-" + response.getClientID() + VARIABLES_STORE_SUFFIX;
	}

	public boolean exists() throws IOException
	{
		return MicroUtils.hasRecordStore(m_storeName);
	}

	public void open(boolean create) throws IOException
	{
		m_store = ResponseStores.open(m_storeName, create, "variables");
	}

	public void close() throws IOException
	{
		ResponseStores.close(m_store, m_storeName, "variables");
		m_store = null;
	}

	public void delete() throws IOException
	{
		MicroUtils.deleteRecordStore(m_storeName);
	}

	public Variable findVariable(int variableID, int index) throws IOException
	{
		int recordID = MicroUtils.findRecord(m_store, new ResponseStores.IdIndexFilter(variableID, index));
		if (recordID < 0)
			return null;
		Variable var = new Variable();
		MicroUtils.deserialize(var, MicroUtils.getRecord(m_store, recordID));
		return var;
	}

	/**
	 * @return the variables in the order they were first stored
	 */
	public Enumeration getVariables() throws IOException
	{
		Vector vars = new Vector();
		try
		{
			RecordEnumeration iter = m_store.enumerateRecords(null, null, false);
			while (iter.hasNextElement())
			{
				Variable var = new Variable();
				MicroUtils.deserialize(var, iter.nextRecord());
				vars.addElement(var);
			}
			iter.destroy();
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to read variables " + m_storeName + ": " + ex.toString());
		}
		return vars.elements();
	}

	public void setVariable(Variable var) throws IOException
	{
		MicroUtils.setRecord(m_store, new ResponseStores.IdIndexFilter(var.getVariableID(), var.getIndex()), var);
	}

	public void removeVariable(int variableID, int index) throws IOException
	{
		MicroUtils.removeRecords(m_store, new ResponseStores.IdIndexFilter(variableID, index));
	}
}
