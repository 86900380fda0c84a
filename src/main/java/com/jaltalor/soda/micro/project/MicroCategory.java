/*
 * A category whose items are records in an item store handed out by its MicroCategories, while the
 * category itself holds only id, alias and size. Every item operation fetches the store through
 * getCategoryItemStore, which may close another category's open store, and then picks records with
 * filters. These filters read an item record's fields in order: an id, the category id, the value,
 * an index, then the alias. When isLargeCategory is true, enumeration and bulk removal cover the
 * whole store; otherwise they keep only records with this category id. The item count is the
 * stored size rather than a count of records.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * This is the Category object for the micro mobile regime.
 * The methods of this class will deserialize the data from the record stores. For a very large category,
 * this should be avoided.
 */
public class MicroCategory extends Category {
	/**
	 * Package-private back link; all item store access and naming goes through it.
	 */
	MicroCategories m_categories; //link back to "db"

	public MicroCategory(MicroCategories categories)
	{
		m_categories = categories;
	}

	/**
	 * Deletes only the item store named for this category; the category's own record in the
	 * category store is left alone.
	 */
	public void delete() throws IOException 
	{
		MicroUtils.deleteRecordStore(m_categories.getCategoryItemStoreName(this));
	}

	/**
	 * Items are matched by category id and value, so this replaces at most one existing record
	 * that has the same value.
	 */
	@Override
	public void setCategoryItem(CategoryItem item) throws IOException {
		removeCategoryItem(item);
		appendCategoryItem(item);
	}

	@Override
	public void appendCategoryItem(CategoryItem item) throws IOException
	{
		// Version 2 of the item serialization is the record layout that the filters below read.
		MicroUtils.addRecord(m_categories.getCategoryItemStore(this), MicroUtils.serialize(item, 2));
	}

	@Override
	public int getNumCategoryItems() throws IOException
	{
		// Returns the size stored with the category, so appending or removing items does not
		// change this count.
		return getSize();
	}

	@Override
	public void removeCategoryItem(CategoryItem item) throws IOException
	{
		// The second call to getCategoryItemStore returns the same open store, because its name
		// still matches this category.
		int recordID = MicroUtils.findRecord(m_categories.getCategoryItemStore(this),  new ItemValueFilter(getCategoryID(), item.getValue()));
		if(recordID >= 0)
		{
			MicroUtils.removeRecord(m_categories.getCategoryItemStore(this), recordID);
		}
	}

	@Override
	public void removeCategoryItems() throws IOException {
		RecordFilter filter = null;
		if(isLargeCategory() == false)
		{
			//filter by category id unless it is a large category, else remove all records of the store
			filter = new ItemCIDFilter(getCategoryID());
		}
		// A null filter matches every record, so for a large category the whole item store is
		// emptied.
		MicroUtils.removeRecords(m_categories.getCategoryItemStore(this), filter);
	}

	public boolean isLargeCategory() 
	{
		//any category with a size of at least one counts as large
		return getSize() >= 1;
	}

	@Override
	public CategoryItem getCategoryItem(String alias) throws IOException
	{
		CategoryItem item = new CategoryItem();
		// Finds the item by category id and alias, the alias compared without regard to case.
		MicroUtils.deserialize(item, MicroUtils.getRecord(m_categories.getCategoryItemStore(this), new ItemAliasFilter(getCategoryID(), alias)));
		return item;
	}

	@Override
	public CategoryItem getCategoryItem(int value) throws IOException
	{
		CategoryItem item = new CategoryItem();
		MicroUtils.deserialize(item, MicroUtils.getRecord(m_categories.getCategoryItemStore(this), new ItemValueFilter(getCategoryID(), value)));
		return item;
	}

	@Override
	public Enumeration getCategoryItems() throws IOException
	{
		RecordFilter filter = null;
		try
		{
			if(isLargeCategory() == false)
			{
				filter = new ItemCIDFilter(getCategoryID());
			}
			// No comparator is given, so items come back in the store's own order, and later
			// changes are not reflected.
			RecordEnumeration items = m_categories.getCategoryItemStore(this).enumerateRecords(filter, null, false);
			return new CategoryItemEnumeration(items);
		}
		catch(RecordStoreException rse)
		{
			throw new IOException("Error getting category items for " + getAlias() + " reason: " + rse.toString());
		}
	}

	/**
	 * Writes id, then alias, then size; the id filter in MicroCategories reads only the leading
	 * int, so the id must stay first.
	 */
	public byte[] microSerialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(getCategoryID());
		dos.writeUTF(getAlias());
		dos.writeInt(getSize());
		return baos.toByteArray();
	}

	public void microDeserialize(byte[] record) throws IOException
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
		setCategoryID(dis.readInt());
		setAlias(dis.readUTF());
		setSize(dis.readInt());
	}

	private class ItemAliasFilter implements RecordFilter
	{
		private int m_CID;
		private String m_alias;

		public ItemAliasFilter(int CID, String alias)
		{
			m_CID = CID;
			m_alias = alias;
		}

		public boolean matches(byte[] candidate) 
		{
			try 
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				// Fields are skipped in their stored order to reach the alias, which comes after
				// the four ints.
				dis.readInt(); //ID
				int categoryID = dis.readInt();
				dis.readInt(); // Value
				dis.readInt(); // Index
				String alias = dis.readUTF();
				return (categoryID == m_CID && alias.equalsIgnoreCase(m_alias));
			} catch (IOException e) {
				//returning false
			}
			return false;
		}        
	}

	private class ItemValueFilter implements RecordFilter
	{
		private int m_CID;
		private int m_value;

		public ItemValueFilter(int CID, int value)
		{
			m_CID = CID;
			m_value = value;
		}

		public boolean matches(byte[] candidate) 
		{
			try 
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				// The value is the third int, after the record id and category id.
				dis.readInt(); //ID
				int CID = dis.readInt();
				int value = dis.readInt();
				return (CID == m_CID && value == m_value);
			} catch (IOException e) {
				//returning false
			}
			return false;
		}        
	}

	private class ItemCIDFilter implements RecordFilter
	{
		private int m_CID;

		public ItemCIDFilter(int CID)
		{
			m_CID = CID;
		}

		public boolean matches(byte[] candidate) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				// Only the first two ints are read; the category id is the second one.
				dis.readInt(); // ID
				int categoryID = dis.readInt();
				return (categoryID == m_CID);
			} catch (IOException e) {
				//returning false
			}
			return false;
		}        
	}
}
