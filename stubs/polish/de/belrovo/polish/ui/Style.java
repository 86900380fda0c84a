/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a style, the layout, background, border and attributes that the generated style sheet
 * gives an item.
 */
package de.belrovo.polish.ui;

public class Style {
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;

	public String name = "";
	int layout;
	Background background;
	Border border;
	short[] attributeKeys = new short[0];
	Object[] attributeValues = new Object[0];

	public Style() {
	}

	/** A copy of base, its attributes included. */
	public Style(Style base) {
		this(base.name, base.layout, base.background, base.border, base.attributeKeys, base.attributeValues);
	}

	public Style(String name, int layout, Background background, Border border, short[] attributeKeys,
			Object[] attributeValues) {
		this.name = name == null ? "" : name;
		this.layout = layout;
		this.background = background;
		this.border = border;
		if (attributeKeys != null) {
			this.attributeKeys = (short[]) attributeKeys.clone();
			this.attributeValues = (Object[]) attributeValues.clone();
		}
	}

	/** Sets key to value; a key already there is replaced. */
	public void addAttribute(int key, Object value) {
		for (int i = 0; i < attributeKeys.length; i++) {
			if (attributeKeys[i] == key) {
				attributeValues[i] = value;
				return;
			}
		}
		short[] keys = new short[attributeKeys.length + 1];
		Object[] values = new Object[keys.length];
		System.arraycopy(attributeKeys, 0, keys, 0, attributeKeys.length);
		System.arraycopy(attributeValues, 0, values, 0, attributeValues.length);
		keys[attributeKeys.length] = (short) key;
		values[attributeKeys.length] = value;
		attributeKeys = keys;
		attributeValues = values;
	}

	/** The value under key, or null. */
	Object getAttribute(int key) {
		for (int i = 0; i < attributeKeys.length; i++) {
			if (attributeKeys[i] == key) {
				return attributeValues[i];
			}
		}
		return null;
	}

	/** A copy; a deep copy also copies the styles held as attributes (the focused style). */
	public Style clone(boolean deep) {
		Style copy = new Style(this);
		if (deep) {
			for (int i = 0; i < copy.attributeValues.length; i++) {
				if (copy.attributeValues[i] instanceof Style) {
					copy.attributeValues[i] = ((Style) copy.attributeValues[i]).clone(true);
				}
			}
		}
		return copy;
	}
}
