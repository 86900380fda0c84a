package com.jaltalor.soda.micro.project;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Walks the category records of a MicroCategories store, each read as a MicroCategory.
 * Store and read errors surface as RuntimeException, since Enumeration throws nothing checked.
 */
class CategoryEnumeration implements Enumeration {
	private RecordEnumeration m_records;
	private MicroCategories m_categories;

	CategoryEnumeration(RecordEnumeration records, MicroCategories categories)
	{
		m_records = records;
		m_categories = categories;
	}

	public boolean hasMoreElements()
	{
		return m_records.hasNextElement();
	}

	public Object nextElement()
	{
		try
		{
			MicroCategory category = new MicroCategory(m_categories);
			category.microDeserialize(m_records.nextRecord());
			return category;
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("Error reading category: " + ex.toString());
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Error reading category: " + ex.toString());
		}
	}
}
