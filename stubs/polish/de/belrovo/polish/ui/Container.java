/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a group of items, shown top to bottom, or in rows when its style sets a column count
 * (attribute 4). Keys go to its focused item.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.belrovo.polish.util.ArrayList;

public class Container extends Item {
	/** Guarded by itself; items are added from worker threads and shown on the main thread. */
	protected ArrayList itemsList = new ArrayList();
	protected Item focusedItem;
	private final boolean m_focusFirst;

	public Container(boolean focusFirstElement) {
		this(focusFirstElement, null);
	}

	public Container(boolean focusFirstElement, Style style) {
		super(null, style);
		m_focusFirst = focusFirstElement;
	}

	public Container(Style style) {
		this(false, style);
	}

	public void add(Item item) {
		addItem(item);
	}

	public void add(String text) {
		addItem(new StringItem(null, text));
	}

	public void add(String text, Style style) {
		addItem(new StringItem(null, text, style));
	}

	public int size() {
		synchronized (itemsList) {
			return itemsList.size();
		}
	}

	public void clear() {
		synchronized (itemsList) {
			for (int i = 0; i < itemsList.size(); i++) {
				((Item) itemsList.get(i)).m_parent = null;
			}
			itemsList.clear();
			focusedItem = null;
		}
		changed();
	}

	/** Touch scrolling is the native ScrollView's own, so its thresholds are not set here. */
	public static void SetScrollItemSelectOffset(int pixels) {
	}

	public static void SetScrollDragOffset(int pixels) {
	}

	/** Returns the new item's index. */
	int addItem(Item item) {
		int index;
		synchronized (itemsList) {
			item.m_parent = this;
			item.m_screen = null;
			itemsList.add(item);
			index = itemsList.size() - 1;
			if (m_focusFirst && focusedItem == null && item.m_accessible) {
				focusedItem = item;
			}
		}
		changed();
		return index;
	}

	Item[] getItems() {
		synchronized (itemsList) {
			Item[] items = new Item[itemsList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = (Item) itemsList.get(i);
			}
			return items;
		}
	}

	/** The index of item in items, or -1. */
	static int indexOf(Item[] items, Item item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	/** The items a key or command goes to: the focused one; with none, each until one takes it. */
	private Item[] targets() {
		return focusedItem != null ? new Item[] { focusedItem } : getItems();
	}

	/** The key goes to the focused item; with none, to each item until one takes it. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		Item[] items = targets();
		for (int i = 0; i < items.length; i++) {
			if (items[i].handleKeyPressed(keyCode, gameAction)) {
				return true;
			}
		}
		return false;
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		Item[] items = targets();
		for (int i = 0; i < items.length; i++) {
			if (items[i].handleKeyReleased(keyCode, gameAction)) {
				return true;
			}
		}
		return false;
	}

	/** The command goes to the items first (a text field's view takes the clear command). */
	protected boolean handleCommand(Command cmd) {
		Item[] items = targets();
		for (int i = 0; i < items.length; i++) {
			if (items[i].handleCommand(cmd)) {
				return true;
			}
		}
		return super.handleCommand(cmd);
	}

	protected View createNativeView(Context c) {
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		Object columns = m_style == null ? null : m_style.getAttribute(4);
		int count = columns instanceof Integer ? ((Integer) columns).intValue() : 1;
		Item[] items = getItems();
		LinearLayout row = null;
		for (int i = 0; i < items.length; i++) {
			View view = items[i].render(c);
			if (count <= 1) {
				box.addView(view);
			} else {
				if (i % count == 0) {
					row = new LinearLayout(c);
					box.addView(row);
				}
				row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		return box;
	}
}
