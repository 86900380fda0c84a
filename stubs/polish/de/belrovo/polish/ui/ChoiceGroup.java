/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a group of choices, one selectable (EXCLUSIVE) or several (MULTIPLE). The selection
 * lives in the ChoiceItems; it may be empty. A user's tap notifies the listeners, also on a choice
 * already selected; changes made by code do not.
 */
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class ChoiceGroup extends Container implements Choice {
	protected int choiceType;

	public ChoiceGroup(String label, int choiceType, Style style) {
		super(false, style);
		m_label = label;
		this.choiceType = choiceType;
	}

	public int append(String text, Image image) {
		return append(text, image, null);
	}

	public int append(String text, Image image, Style style) {
		return addItem(new ChoiceItem(text, image, choiceType, style));
	}

	public int append(ChoiceItem item, Style style) {
		if (style != null) {
			item.setStyle(style);
		}
		return addItem(item);
	}

	public void deleteAll() {
		clear();
	}

	/** The first selected index, or -1. */
	public int getSelectedIndex() {
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (((ChoiceItem) items[i]).isSelected) {
				return i;
			}
		}
		return -1;
	}

	/** In an EXCLUSIVE group, selecting one choice deselects the others. */
	public void setSelectedIndex(int index, boolean selected) {
		Item[] items = getItems();
		if (selected && choiceType != MULTIPLE) {
			for (int i = 0; i < items.length; i++) {
				((ChoiceItem) items[i]).isSelected = false;
			}
		}
		((ChoiceItem) items[index]).isSelected = selected;
		changed();
	}

	public boolean isSelected(int index) {
		return ((ChoiceItem) getItems()[index]).isSelected;
	}

	/** Fills flags (at least size() long) and returns how many are selected. */
	public int getSelectedFlags(boolean[] flags) {
		Item[] items = getItems();
		int count = 0;
		for (int i = 0; i < flags.length; i++) {
			flags[i] = i < items.length && ((ChoiceItem) items[i]).isSelected;
			if (flags[i]) {
				count++;
			}
		}
		return count;
	}

	public void setSelectedFlags(boolean[] flags) {
		Item[] items = getItems();
		for (int i = 0; i < items.length && i < flags.length; i++) {
			((ChoiceItem) items[i]).isSelected = flags[i];
		}
		changed();
	}

	/** A user's tap on one of the choices: it is selected (toggled in a MULTIPLE group) and focused. */
	void userSelect(ChoiceItem item) {
		if (choiceType == MULTIPLE) {
			item.isSelected = !item.isSelected;
		} else {
			setSelectedIndex(indexOf(getItems(), item), true);
		}
		focusedItem = item;
		focus(this);
		changed();
		notifyStateChanged();
	}

	/** FIRE selects the focused choice as a tap does. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		if (gameAction == Screen.FIRE && focusedItem instanceof ChoiceItem) {
			userSelect((ChoiceItem) focusedItem);
			return true;
		}
		return false;
	}
}
