/*
 * Keeps a component's categories in a record store named from the component id, one record per
 * category holding its id, alias and size, and gives each category its own item store, opened only
 * when needed. open must run before the other calls. When the device setting for in-memory
 * categories is 1, which is also the default, open loads every record into a Vector, and lookups,
 * counts and enumerations then use that Vector. Otherwise they read the store on each call through
 * record filters. Writes always go to the store, and also to the Vector when it is loaded, and
 * only one item store is held open at a time.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Category;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements the Categories Component suitable for a microEdition. 
 */
public class MicroCategories extends Categories {
	private static final String CATEGORY_STORE_SUFFIX = "-CLIST";
	private static final String CATEGORY_ITEMS_STORE_SUFFIX = "-CITEMS";
	private String m_categoryStoreName;
	private RecordStore m_categoryStore;
	/**
	 * Shared by every MicroCategory of this component through getCategoryItemStore, so asking for
	 * another category's store closes this one first.
	 */
	private RecordStore m_categoryItemStore; //only one store stays open.
	/**
	 * When non-null it mirrors the category store: appendCategory adds to it and removeFromMemory
	 * takes from it, so both must stay paired with the matching store writes.
	 */
	private Vector m_categories = null; //null if not enabled
	private MicroClientDevice m_clientDevice;
	private int m_componentID;

	public MicroCategories(int componentID, MicroClientDevice clientDevice)
	{
		m_componentID = componentID;
		m_categoryStoreName = m_componentID + CATEGORY_STORE_SUFFIX;
		m_clientDevice = clientDevice;
	}

	/**
	 * The suffix already starts with a dash, so component 7 and category 3 give "7-3--CITEMS";
	 * getCategoryItemStore also compares against this name to decide whether the open store can be
	 * reused.
	 */
	public String getCategoryItemStoreName(MicroCategory category)
	{
		return m_componentID + "-" + category.getCategoryID() + "-" + CATEGORY_ITEMS_STORE_SUFFIX;
	}

	public RecordStore getCategoryItemStore(MicroCategory category) throws IOException
	{
		//create store if needed
		try
		{
			if(m_categoryItemStore != null)
			{
				//return the existing one if cid match, else close the existing one and open the new one
				if(m_categoryItemStore.getName().equals(getCategoryItemStoreName(category)))
					return m_categoryItemStore;
				// Closing before opening the next store is what keeps at most one item store open.
				m_categoryItemStore.closeRecordStore();
			}
			m_categoryItemStore = RecordStore.openRecordStore(getCategoryItemStoreName(category), true);
			return m_categoryItemStore;
		}
		catch(Throwable rse)
		{
			// Catching Throwable turns any failure, runtime errors included, into the IOException
			// callers expect.
			throw new IOException("Error creating new category record store " + rse.toString());
		}
	}

	public void open() throws IOException
	{
		try
		{
			//open the category store
			m_categoryStore = RecordStore.openRecordStore(m_categoryStoreName, true);

			//load the categories into memory if the in memory setting is on
			//no need to set the category items store.
			//category items store is set only when required.
			if(m_clientDevice.getSetting("APP-SETTING-CATEGORIES-INMEMORY", 1) == 1)
			{
				//load the category objects into memory.
				m_categories = new Vector();
				// With no filter and no comparator, every category record is read in the store's
				// own order; false means the enumeration is not kept in step with later changes.
				RecordEnumeration iter = m_categoryStore.enumerateRecords(null, null, false);
				while(iter.hasNextElement())
				{
					MicroCategory category = new MicroCategory(this);
					category.microDeserialize(iter.nextRecord());
					m_categories.addElement(category);
				}
				// Frees the enumeration's resources once every record has been loaded.
				iter.destroy();
			}
		}
		catch(RecordStoreException ex)
		{
			throw new IOException("Failed to open categories " + m_categoryStoreName + ": " + ex.toString());
		}
	}

	public void close() throws IOException
	{
		try
		{
			// The category store field is not cleared here, while the item store field is, so the
			// next getCategoryItemStore opens a fresh store instead of asking a closed one for its
			// name.
			if(m_categoryStore != null)
				m_categoryStore.closeRecordStore();
			if(m_categoryItemStore != null)
			{
				m_categoryItemStore.closeRecordStore();
				m_categoryItemStore = null;
			}
			if(m_categories != null)
			{
				m_categories.removeAllElements();
				m_categories = null;
			}
		}
		catch(RecordStoreException ex)
		{
			throw new IOException("Failed to close categories component " + m_categoryStoreName + ": " + ex.toString());
		}
	}

	/**
	 * open is needed so getCategories can list the ids that name the item stores; close runs
	 * before the category store is deleted, so this object no longer holds that store open.
	 */
	public void delete() throws IOException
	{
		//delete the category items stores
		open();
		Enumeration categories = getCategories();
		while(categories.hasMoreElements())
		{
			MicroCategory category = (MicroCategory) categories.nextElement();
			try
			{
				MicroUtils.deleteRecordStore(getCategoryItemStoreName(category));
			}
			catch(Exception ignore) {}; //the item store for this category may not exist
		}
		close();

		//delete the category store
		MicroUtils.deleteRecordStore(m_categoryStoreName);
	}

	@Override
	public Category newCategory()
	{
		return new MicroCategory(this);
	}

	/**
	 * Replacing works by removing and then appending, and removeCategory also clears the
	 * category's items, so a replaced category starts with an empty item store.
	 */
	@Override
	public void setCategory(Category category) throws IOException {
		removeCategory(category);
		appendCategory(category);
	}

	@Override
	public void appendCategory(Category category) throws IOException
	{
		// The Vector receives the same object that was serialized, so later changes to that object
		// show up in memory but not in the stored record.
		MicroUtils.addRecord(m_categoryStore, ((MicroCategory) category).microSerialize());
		if(m_categories != null)
			m_categories.addElement(category);
	}

	private void removeFromMemory(int CID)
	{
		if(m_categories == null)
			return;
		// Walks backwards so removeElementAt does not shift entries that are still to be checked,
		// and every entry with the id is removed, duplicates included.
		for(int i = m_categories.size() - 1; i >= 0; i--)
		{
			if(((Category) m_categories.elementAt(i)).getCategoryID() == CID)
				m_categories.removeElementAt(i);
		}
	}

	@Override
	public Category getCategory(int CID) throws IOException
	{
		// The in-memory path returns the shared object; the store path builds a new object on each
		// call.
		if(m_categories != null)
		{
			Enumeration iter = m_categories.elements();
			while(iter.hasMoreElements())
			{
				Category category = (Category) iter.nextElement();
				if(category.getCategoryID() == CID)
					return category;
			}
		}
		else
		{
			//not in memory, load the data from the store.
			MicroCategory category = new MicroCategory(this);
			category.microDeserialize(MicroUtils.getRecord(m_categoryStore, new CategoryIDFilter(CID)));
			return category;
		}

		// Reached only from the in-memory path when no category has the id.
		throw new IOException("Category " + CID + " not found");
	}

	@Override
	public Category getCategory(String alias) throws IOException {
		if(m_categories != null)
		{
			Enumeration iter = m_categories.elements();
			while(iter.hasMoreElements())
			{
				Category category = (Category) iter.nextElement();
				// Alias matching ignores case and returns the first match in load order.
				if(alias.equalsIgnoreCase(category.getAlias()))
					return category;
			}
		}
		else
		{
			//not in memory, load the data from the store.
			MicroCategory category = new MicroCategory(this);
			category.microDeserialize(MicroUtils.getRecord(m_categoryStore, new CategoryAliasFilter(alias)));
			return category;
		}

		throw new IOException("Category " + alias + " not found");
	}

	@Override
	public void removeCategory(Category category) throws IOException
	{
		category.removeCategoryItems();
		MicroUtils.removeRecords(m_categoryStore, new CategoryIDFilter(category.getCategoryID()));
		removeFromMemory(category.getCategoryID());
	}

	public void removeCategory(String alias) throws IOException
	{
		// A negative result means no record matched, and the call then does nothing; the record is
		// loaded so removeCategory has the id it needs to clear items and memory.
		int recordID = MicroUtils.findRecord(m_categoryStore, new CategoryAliasFilter(alias));
		if(recordID >= 0)
		{
			MicroCategory category = new MicroCategory(this);
			category.microDeserialize(MicroUtils.getRecord(m_categoryStore, recordID));
			removeCategory(category);
		}
	}

	@Override
	public Enumeration getCategories() throws IOException
	{
		if(m_categories != null)
			return m_categories.elements();
		else
		{
			try
			{
				RecordEnumeration records = m_categoryStore.enumerateRecords(null, null, false);
				return new CategoryEnumeration(records, this);
			}
			catch(RecordStoreException rse)
			{
				throw new IOException(rse.getMessage());
			}
		}
	}

	@Override
	public int getNumCategories() throws IOException
	{
		// Without the Vector, the count comes from the store with no filter, that is, every
		// record.
		return (m_categories != null ? m_categories.size() : MicroUtils.getRecordCount(m_categoryStore, null));
	}

	@Override
	public int getComponentID()
	{
		return m_componentID;
	}

	public boolean exists() throws IOException 
	{
		return MicroUtils.hasRecordStore(m_categoryStoreName);
	}

	/**
	 * Reads only the leading int of a record, which microSerialize writes first as the category
	 * id; a record too short to read counts as no match.
	 */
	private class CategoryIDFilter implements RecordFilter
	{
		private int m_ID;

		public CategoryIDFilter(int ID)
		{
			m_ID = ID;
		}

		public boolean matches(byte[] candidate) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				int CID = dis.readInt();
				return (CID == m_ID);
			} catch (IOException e) {
				//returning false
			}
			return false;
		}        
	}

	/**
	 * Unlike the id filter, this one deserializes each whole record to reach the alias, comparing
	 * it without regard to case.
	 */
	private class CategoryAliasFilter implements RecordFilter
	{
		private String m_alias;

		public CategoryAliasFilter(String alias)
		{
			m_alias = alias;
		}

		public boolean matches(byte[] candidate) {
			try {
				MicroCategory category = new MicroCategory(MicroCategories.this);
				category.microDeserialize(candidate);
				return category.getAlias().equalsIgnoreCase(m_alias);
			} catch (IOException e) {
				//returning false
			}
			return false;
		}        
	}
}
