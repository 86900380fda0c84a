package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.CategoryItem;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Walks the item records of a MicroCategory's store, each read as a CategoryItem.
 * Store and read errors surface as RuntimeException, since Enumeration throws nothing checked.
 */
class CategoryItemEnumeration implements Enumeration {
	private RecordEnumeration m_records;

	CategoryItemEnumeration(RecordEnumeration records)
	{
		m_records = records;
	}

	public boolean hasMoreElements()
	{
		return m_records.hasNextElement();
	}

	public Object nextElement()
	{
		try
		{
			CategoryItem item = new CategoryItem();
			MicroUtils.deserialize(item, m_records.nextRecord());
			return item;
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("Error reading category item: " + ex.toString());
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Error reading category item: " + ex.toString());
		}
	}
}
