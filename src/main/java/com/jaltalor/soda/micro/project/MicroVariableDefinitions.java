/*
 * Stores variable definitions one per record in a component's "-VARDEFS" record store, optionally
 * mirrored in a Vector. open picks the mode from the device setting APP-SETTING-VARDEFS-INMEMORY:
 * at 1, its default, every record is deserialized into m_varDefs and lookups scan that list.
 * Otherwise m_varDefs stays null and each lookup scans the store through a filter that
 * deserializes every candidate record. Writes go to the store and also to the list whenever it
 * exists.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroVariableDefinitions extends VariableDefinitions
{
	private static final String VAR_DEF_STORE_SUFFIX="-VARDEFS";
	
	private RecordStore m_varDefStore;
	/**
	 * null means store-scan mode; it is filled only in open when the setting is 1, and close sets
	 * it back to null.
	 */
	private Vector m_varDefs = null;
	
	private int m_componentID;
	private String m_storename;
	
	private MicroClientDevice m_clientDevice;
	
	/**
	 * Matches records whose alias equals the given one, ignoring case; a record that fails to
	 * deserialize does not match.
	 */
	private class VarDefAliasFilter implements RecordFilter
	{
		private String m_alias;
		
		public VarDefAliasFilter(String alias)
		{
			m_alias = alias;
		}
		
		public boolean matches(byte[] candidate)
		{
			boolean matches=false;
			
			try
			{
				VariableDefinition varDef = new VariableDefinition();
				MicroUtils.deserialize(varDef, candidate);
				matches = varDef.getAlias().equalsIgnoreCase(m_alias);
			}
			catch (IOException ex)
			{
			}
			
			return matches;			
		}		
	}
	
	/**
	 * Matches records by variable ID; as with the alias filter, undecodable records do not match.
	 */
	private class VarDefIDFilter implements RecordFilter
	{
		private int m_VID;
		
		public VarDefIDFilter(int VID)
		{
			m_VID = VID;
		}
		
		public boolean matches(byte[] candidate)
		{
			boolean matches=false;
			
			try
			{
				VariableDefinition varDef = new VariableDefinition();
				MicroUtils.deserialize(varDef, candidate);
				if (varDef.getVariableID() == m_VID)
					matches = true;
			}
			catch (IOException ex)
			{
			}
			
			return matches;			
		}		
	}
	
	
	public MicroVariableDefinitions(int componentID, MicroClientDevice clientDevice)
	{
		super();
		m_componentID = componentID;
		m_storename = m_componentID + VAR_DEF_STORE_SUFFIX;
		m_clientDevice = clientDevice;
	}
	
	public void open() throws IOException
	{
		try
		{
			// true creates the store, so opening a component with no definitions gives an empty
			// store rather than an error.
			m_varDefStore = RecordStore.openRecordStore(m_storename, true);
			
			if (m_clientDevice.getSetting("APP-SETTING-VARDEFS-INMEMORY", 1) == 1)
			{
				m_varDefs = new Vector();
				RecordEnumeration iter = m_varDefStore.enumerateRecords(null, null, false);
				while (iter.hasNextElement())
				{
					VariableDefinition varDef = new VariableDefinition();
					MicroUtils.deserialize(varDef, iter.nextRecord());
					m_varDefs.addElement(varDef);
				}
				iter.destroy();
			}
		}
		catch (Throwable ex)
		{
			throw new IOException ("Failed to open variables " + m_storename + ": " + ex.toString());
		}
	}
	
	/**
	 * Closes the store but keeps the reference; the list is emptied and nulled, so a later open
	 * can choose the other mode.
	 */
	public void close() throws IOException
	{
		try
		{
			if (m_varDefStore != null)
				m_varDefStore.closeRecordStore();
			
			if (m_varDefs != null)
			{
				m_varDefs.removeAllElements();
				m_varDefs = null;
			}
		}
		catch (RecordStoreException ex)
		{
			throw new IOException ("Failed to close variables " + m_storename + ": " + ex.toString());
		}
	}
	
	public void delete() throws IOException
	{
		MicroUtils.deleteRecordStore(m_storename);		
	}
	
	/**
	 * Every record with this ID is removed before appending, so the definition ends up as one
	 * record at the end. Writes update the store and, when it is loaded, m_varDefs as well.
	 */
	public void setVariableDefinition(VariableDefinition varDef) throws IOException 
	{
		removeVariableDefinition(varDef);
		appendVariableDefinition(varDef);
	}
	
	public void appendVariableDefinition(VariableDefinition varDef) throws IOException
	{
		// The list holds the same object that was passed in, so later changes to that object show
		// up in in-memory lookups without another write.
		MicroUtils.addRecord(m_varDefStore, MicroUtils.serialize(varDef, 2));
		if (m_varDefs != null)
			m_varDefs.addElement(varDef);
	}

	/**
	 * In-memory mode returns the first list entry with the ID and throws IOException on a miss;
	 * store mode returns a new object decoded from the record the ID filter selects.
	 */
	public VariableDefinition getVariableDefinition(int VID) throws IOException
	{
		VariableDefinition varDef;

		if (m_varDefs != null)
		{
			for (Enumeration iter=m_varDefs.elements(); iter.hasMoreElements();)
			{
				varDef = (VariableDefinition)iter.nextElement();
				if (varDef.getVariableID() == VID)
					return varDef;
			}
			throw new IOException("Variable definition " + VID + " not found");
		}
		else
		{
			varDef = new VariableDefinition();		
			MicroUtils.deserialize(varDef, MicroUtils.getRecord(m_varDefStore, new VarDefIDFilter(VID)));
			return varDef;
		}
	}
	
	/**
	 * Same two paths as the ID lookup, comparing aliases without regard to case.
	 */
	public VariableDefinition getVariableDefinition(String alias) throws IOException
	{
		VariableDefinition varDef;

		if (m_varDefs != null)
		{
			for (Enumeration iter=m_varDefs.elements(); iter.hasMoreElements();)
			{
				varDef = (VariableDefinition)iter.nextElement();
				if (alias.equalsIgnoreCase(varDef.getAlias()))
					return varDef;
			}
			throw new IOException("Variable definition " + alias + " not found");
		}
		else
		{
			varDef = new VariableDefinition();		
			MicroUtils.deserialize(varDef, MicroUtils.getRecord(m_varDefStore, new VarDefAliasFilter(alias)));
			return varDef;
		}
	}
	
	public void removeVariableDefinition(VariableDefinition varDef) throws IOException
	{
		MicroUtils.removeRecords(m_varDefStore, new VarDefIDFilter(varDef.getVariableID()));
		if (m_varDefs != null)
		{
			// Walks backward so removing index i only shifts entries already visited; with IDs [5,
			// 5, 7], removing 5 deletes index 1 and then index 0 and never skips the second 5.
			for (int i = m_varDefs.size() - 1; i >= 0; i--)
			{
				if (((VariableDefinition)m_varDefs.elementAt(i)).getVariableID() == varDef.getVariableID())
					m_varDefs.removeElementAt(i);
			}
		}
	}
	
	public Enumeration getVariableDefinitions() throws IOException 
	{
		throw new IOException("MicroVariableDefinitions.getVariableDefinitions not implemented in Micro Edition");
	}
	
	public int getVariableCount() throws IOException 
	{
		// Counts list entries in memory mode, otherwise asks the store for its record count.
		return m_varDefs!=null ? m_varDefs.size() : MicroUtils.getRecordCount(m_varDefStore, null);
	}
	
    public int getComponentID()
    {
    	return m_componentID;
    }

	public boolean exists() throws IOException
	{
		return MicroUtils.hasRecordStore(m_storename);
	}
	
}
