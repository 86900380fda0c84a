package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.Label;

import java.io.IOException;

/**
 * This class is what represents a variable's category item (similar to SODAVar, and SODAText)
 * and contains most of the persistent data associated with an item.
 */
public class SODAItem extends ClientContextAware {
	/** The CategoryItem associated with this SODAItem. */
	private CategoryItem m_item;
	/** A temp value used to index this item. */
	private int m_index = -1;
	/** A cache field to store the label title associated with this category item. */
	private String m_label = null;
	
	/** 
	 * Constructs a new instance for the given category item.
	 * @param context The context that has references to the top level services.
	 * @param item The CategoryItem to wrap.
	 */
	public SODAItem(ClientContext context, CategoryItem item) {
		super(context);
		m_item = item;
	}

	/**
	 * Returns the value associated with this item.
	 * @return The numeric value of this item.
	 */
	public int getValue() {
		// Compare against this value, not getIndex or getOrder, when testing whether a set or rank
		// holds the item.
		return m_item.getValue();
	}

	/**
	 * Returns the CategoryItem associated with this SODAItem.
	 * @return This instance's CategoryItem.
	 */
	public CategoryItem getCategoryItem() {
		return m_item;
	}

	/**
	 * Returns whether this is a "anchored" item or not.
	 * @return Boolean indicating whether this is an "anchored" item or not.
	 */
	public boolean isAnchored() {
		// Only a stored value of exactly 1 counts as true; any other value reads as false.
		// isExclusive follows the same rule.
		return m_item.getAnchored() == 1;
	}

	/**
	 * Returns whether this is an "exclusive" item or not.  Exclusive items typically
	 * reset all other selection status.
	 * @return Boolean indicating whether this is an "exclusive" item or not.
	 */
	public boolean isExclusive() {
		return m_item.getExclusive() == 1;
	}

	/**
	 * Returns a temporary index for this item.
	 * @return Temp index for this item.
	 */
	public int getIndex() {
		// Stays -1 until setIndex is called. Callers that index arrays with it check the range
		// first.
		return m_index;
	}

	/**
	 * Sets a temporary index for this item.
	 */
	public void setIndex(int index) {
		m_index = index;
	}

	/**
	 * Retrieves the order number for this category item.
	 * @return Order number for this category item.
	 */
	public int getOrder() {
		return m_item.getOrder();
	}

	/**
	 * Retrieves the item's lable for this respondent's current language selection.
	 * @return A string representation of this item's text.
	 */
	public String getLabel() {
		// The label is looked up in the response language, then in "eng", and falls back to an
		// empty string. Whatever result is produced is cached and never reloaded, including the
		// error text after an IOException.
		if(m_label == null) {
			try {
				Label label = m_item.getLabel(getClientContext().getClientEngine().getResponse().getLang());
				if(label == null) label = m_item.getLabel("eng");
				if(label == null) m_label = "";
				else m_label = getClientContext().getClientEngine().processTextScripts(label.getText());
			} catch(IOException ioe) {
				m_label = "Error loading text";
			}
		}
		return m_label;
	}
}
