/*
 * Keeps a component's variable definitions in memory, indexed by upper-cased alias and by Integer
 * ID. open loads them from one record of the store named by component ID plus "-VARDEFS", the same
 * name MicroVariableDefinitions uses, and passes its bytes to the inherited deserialize. save
 * writes already serialized bytes back through MicroUtils.saveRecord, and the set and remove
 * methods do nothing.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroVariableDefinitions2 extends VariableDefinitions
{
	private static final String VAR_DEF_STORE_SUFFIX="-VARDEFS";
	
	private Hashtable m_varDefAliasHash;
	private Hashtable m_varDefIDHash;	

	private int m_componentID;
	private String m_storename;
		
	public MicroVariableDefinitions2(int componentID)
	{
		super();
		m_componentID = componentID;
		m_storename = m_componentID + VAR_DEF_STORE_SUFFIX;
	}
	
	public void open() throws IOException
	{
		try
		{
			// Both tables are recreated on every open, so definitions from an earlier open are
			// dropped; when readRecord returns null they stay empty.
			m_varDefAliasHash = new Hashtable();
			m_varDefIDHash = new Hashtable();
			
			byte[] data = MicroUtils.readRecord(m_storename);
			if (data != null)
			{
				deserialize(new DataInputStream(new ByteArrayInputStream(data)));
			}
		}
		catch (Throwable ex)
		{
			throw new IOException ("Failed to open variables " + m_storename + ": " + ex.toString());
		}
	}
	
	/**
	 * open must run first, since both tables are dereferenced here.
	 */
	public void close() throws IOException
	{	    
		m_varDefIDHash.clear(); m_varDefIDHash = null;
		m_varDefAliasHash.clear(); m_varDefAliasHash = null;
	}
	
	public void delete() throws IOException
	{
		if (MicroUtils.hasRecordStore(m_storename))
			MicroUtils.deleteRecordStore(m_storename);		
	}
	
	//not used in Micro Edition
	public void setVariableDefinition(VariableDefinition varDef) throws IOException {}
	
	public void appendVariableDefinition(VariableDefinition varDef) throws IOException
	{
		// A repeated alias or ID replaces the earlier entry in that table only, so the two tables
		// can differ in size.
		m_varDefAliasHash.put(varDef.getAlias().toUpperCase(), varDef);
		m_varDefIDHash.put(new Integer(varDef.getVariableID()), varDef);
	}

	public VariableDefinition getVariableDefinition(int VID) throws IOException
	{
		VariableDefinition varDef = (VariableDefinition)m_varDefIDHash.get(new Integer(VID));
		if (varDef == null)
			throw new IOException("Variable definition " + VID + " not found");
		return varDef;
	}
	
	public VariableDefinition getVariableDefinition(String alias) throws IOException
	{
		// Upper-casing matches the key format, making alias lookup ignore case; a miss throws
		// rather than returning null.
		VariableDefinition varDef = (VariableDefinition)m_varDefAliasHash.get(alias.toUpperCase());
		if (varDef == null)
			throw new IOException("Variable definition " + alias + " not found");
		return varDef;
	}
	
	//not used in Micro Edition
	public void removeVariableDefinition(VariableDefinition varDef) throws IOException {}
	
	public Enumeration getVariableDefinitions() throws IOException 
	{
		throw new IOException("MicroVariableDefinitions.getVariableDefinitions not implemented in Micro Edition");
	}
	
	public int getVariableCount() throws IOException 
	{
		// Counts distinct IDs, so definitions sharing an ID count once.
		return m_varDefIDHash.size();
	}
	
    public int getComponentID()
    {
    	return m_componentID;
    }
    
    public void save(byte[] data) throws IOException
    {
    	try
		{      
			MicroUtils.saveRecord(m_storename, data);
		}						
		catch (Throwable ex)
		{
			throw new IOException ("Failed to open variables " + m_storename + ": " + ex.toString());
		}
    }

	public boolean exists() throws IOException
	{
		return MicroUtils.hasRecordStore(m_storename);
	}
	
}
