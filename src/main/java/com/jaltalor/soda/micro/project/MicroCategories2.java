/*
 * Holds a component's categories entirely in a Vector, filled in open from a single record of a
 * store named from the component id plus "-CATS". open creates an empty Vector and, when a record
 * comes back, passes it to deserialize. Lookups, counts and appends work only on that Vector, so
 * open must come before any of them. save writes whatever bytes the caller passes as that record.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Category;

import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroCategories2 extends Categories {
	private static final String CATEGORY_STORE_SUFFIX = "-CATS";
	private String m_categoryStoreName;
	private Vector m_categories = null; //null until opened
	private int m_componentID;

	public MicroCategories2(int componentID)
	{
		m_componentID = componentID;
		m_categoryStoreName = m_componentID + CATEGORY_STORE_SUFFIX;
	}

	public void open() throws IOException
	{
		try
		{
			m_categories = new Vector();
			// The store is opened without create, so a missing store throws, surfacing as
			// IOException. By then m_categories is already an empty Vector. Use exists() to check
			// first.
			// Only the first record is read, because save keeps the whole list in a single record.
			byte[] data = MicroUtils.readRecord(m_categoryStoreName);
			if(data != null)
			{
				deserialize(new DataInputStream(new ByteArrayInputStream(data)));  
			}
		}
		catch(RecordStoreException ex)
		{
			throw new IOException("Failed to open categories " + m_categoryStoreName + ": " + ex.toString());
		}
	}

	/**
	 * Nothing is held open between calls, because reading and saving both go through MicroUtils by
	 * store name.
	 */
	public void close() throws IOException {}

	public void delete() throws IOException
	{
		MicroUtils.deleteRecordStore(m_categoryStoreName);
	}

	@Override
	public Category newCategory()
	{
		return new MicroCategory2();
	}

	@Override
	public void setCategory(Category category) throws IOException {

	}

	@Override
	public void appendCategory(Category category) throws IOException
	{
		// Changes only the Vector; the store keeps its old record until save is called.
		m_categories.addElement(category);
	}

	@Override
	public Category getCategory(int CID) throws IOException
	{
		// Scans in list order and returns the first category with the id; when none matches, the
		// caller gets an IOException instead of null.
		Enumeration iter = m_categories.elements();
		while(iter.hasMoreElements())
		{
			Category category = (Category)iter.nextElement();
			if(category.getCategoryID() == CID)
				return category;
		}

		throw new IOException("Category " + CID + " not found");
	}

	@Override
	public Category getCategory(String alias) throws IOException {
		Enumeration iter = m_categories.elements();
		while(iter.hasMoreElements())
		{
			Category category = (Category) iter.nextElement();
			// Compares aliases without regard to case, so "Fruit" and "FRUIT" find the same
			// category.
			if(alias.equalsIgnoreCase(category.getAlias()))
				return category;
		}

		throw new IOException("Category " + alias + " not found");
	}

	@Override
	public void removeCategory(Category category) throws IOException
	{
	
	}

	public void removeCategory(String alias) throws IOException {
	
	}

	@Override
	public Enumeration getCategories() throws IOException
	{
		return m_categories.elements();
	}

	@Override
	public int getNumCategories() throws IOException
	{
		return m_categories.size();
	}

	@Override
	public int getComponentID()
	{
		return m_componentID;
	}

	/**
	 * The caller supplies the already serialized list, and any failure, even a runtime error,
	 * comes back as IOException.
	 */
	public void save(byte[] data) throws IOException
	{
		try
		{
			MicroUtils.saveRecord(m_categoryStoreName, data);
		}
		catch(Throwable ex)
		{
			throw new IOException("Failed to save categoies " + m_categoryStoreName + ": " + ex.toString());
		}
	}

	public boolean exists()
	{
		return MicroUtils.hasRecordStore(m_categoryStoreName);
	}
}
