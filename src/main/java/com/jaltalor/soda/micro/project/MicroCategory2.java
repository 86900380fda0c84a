package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The Category of MicroCategories2: its items are held in memory, in the order they were
 * appended, and stored with the whole categories record. Items are live objects, so a change made
 * to one (e.g. by a script) stays until the categories are opened again.
 */
public class MicroCategory2 extends Category {
	private Vector m_items = new Vector();

	public MicroCategory2()
	{
	}

	/**
	 * Replaces the item with the same value, or appends it when there is none.
	 */
	public void setCategoryItem(CategoryItem item) throws IOException
	{
		int i = indexOf(item.getValue());
		if (i >= 0)
			m_items.setElementAt(item, i);
		else
			m_items.addElement(item);
	}

	public void appendCategoryItem(CategoryItem item) throws IOException
	{
		m_items.addElement(item);
	}

	public int getNumCategoryItems() throws IOException
	{
		return m_items.size();
	}

	/**
	 * Removes the first item with the item's value.
	 */
	public void removeCategoryItem(CategoryItem item) throws IOException
	{
		int i = indexOf(item.getValue());
		if (i >= 0)
			m_items.removeElementAt(i);
	}

	public void removeCategoryItems() throws IOException
	{
		m_items.removeAllElements();
	}

	public CategoryItem getCategoryItem(String alias) throws IOException
	{
		for (Enumeration iter = m_items.elements(); iter.hasMoreElements();)
		{
			CategoryItem item = (CategoryItem) iter.nextElement();
			if (alias.equalsIgnoreCase(item.getAlias()))
				return item;
		}
		throw new IOException("Category item " + alias + " not found in " + getAlias());
	}

	public CategoryItem getCategoryItem(int value) throws IOException
	{
		int i = indexOf(value);
		if (i < 0)
			throw new IOException("Category item " + value + " not found in " + getAlias());
		return (CategoryItem) m_items.elementAt(i);
	}

	public Enumeration getCategoryItems() throws IOException
	{
		return m_items.elements();
	}

	private int indexOf(int value)
	{
		for (int i = 0; i < m_items.size(); i++)
		{
			if (((CategoryItem) m_items.elementAt(i)).getValue() == value)
				return i;
		}
		return -1;
	}
}
