/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a screen holding a list of items. Indexes returned by append stay valid across set.
 * The style sheet's look is not drawn: the native widgets keep their own.
 */
package de.belrovo.polish.ui;

import java.util.Vector;

import de.belrovo.polish.android.lcdui.Image;

public class Form extends Screen {
	private final Vector m_items = new Vector();
	ItemStateListener m_itemStateListener;

	public Form(String title) {
		m_title = title;
	}

	public Form(String title, Style style) {
		m_title = title;
	}

	/** Returns the index of the new item. */
	public int append(Item item) {
		int index;
		synchronized (m_items) {
			attach(item);
			m_items.addElement(item);
			index = m_items.size() - 1;
		}
		changed();
		return index;
	}

	public int append(Item item, Style style) {
		item.setStyle(style);
		return append(item);
	}

	public int append(String text) {
		return append(new StringItem(null, text));
	}

	public int append(String text, Style style) {
		return append(new StringItem(null, text, style));
	}

	public int append(Image img) {
		return append(new ImageItem(null, img, Item.LAYOUT_DEFAULT, null));
	}

	public int append(Image img, Style style) {
		return append(new ImageItem(null, img, Item.LAYOUT_DEFAULT, null, style));
	}

	public void set(int index, Item item) {
		synchronized (m_items) {
			detach((Item) m_items.elementAt(index));
			attach(item);
			m_items.setElementAt(item, index);
		}
		changed();
	}

	public void set(int index, Item item, Style style) {
		item.setStyle(style);
		set(index, item);
	}

	public void delete(int index) {
		synchronized (m_items) {
			detach((Item) m_items.elementAt(index));
			m_items.removeElementAt(index);
		}
		changed();
	}

	public void deleteAll() {
		synchronized (m_items) {
			for (int i = 0; i < m_items.size(); i++) {
				detach((Item) m_items.elementAt(i));
			}
			m_items.removeAllElements();
		}
		changed();
	}

	public Item get(int index) {
		return (Item) m_items.elementAt(index);
	}

	public int size() {
		return m_items.size();
	}

	/** Told of every user change to an item of this form. */
	public void setItemStateListener(ItemStateListener l) {
		m_itemStateListener = l;
	}

	Item[] getItems() {
		synchronized (m_items) {
			Item[] items = new Item[m_items.size()];
			m_items.copyInto(items);
			return items;
		}
	}

	private void attach(Item item) {
		item.m_parent = null;
		item.m_screen = this;
	}

	/** A removed item leaves the form, and the focus with it. */
	private void detach(Item item) {
		if (getFocusedTopItem() == item) {
			m_focused = null;
		}
		if (item.m_screen == this) {
			item.m_screen = null;
		}
	}
}
