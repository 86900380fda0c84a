package com.jaltalor.soda.common.response;

import java.util.Vector;

/**
 * The value of a set variable (type 5): the category values selected, kept in ascending order
 * without repeats. As text it is the values joined by commas, such as "1,4,7"; the empty set is
 * "".
 */
public class SetVariable {

	private Vector m_values = new Vector();

	/**
	 * Reads the comma-separated values; spaces around them are allowed. An empty part (as in
	 * "1,,2") throws SetFormatException, a part that is not a whole number NumberFormatException.
	 */
	public static SetVariable parseSet(String s) throws SetFormatException, NumberFormatException {
		SetVariable set = new SetVariable();
		if (s == null || s.trim().length() == 0)
			return set;
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(',', start);
			if (end < 0)
				end = s.length();
			String part = s.substring(start, end).trim();
			if (part.length() == 0)
				throw new SetFormatException("Empty value in set \"" + s + "\"");
			set.include(Integer.parseInt(part));
			start = end + 1;
		}
		return set;
	}

	public void include(int value) {
		int i = 0;
		while (i < m_values.size() && valueAt(i) < value)
			i++;
		if (i == m_values.size() || valueAt(i) != value)
			m_values.insertElementAt(new Integer(value), i);
	}

	public void exclude(int value) {
		m_values.removeElement(new Integer(value));
	}

	public void excludeAll() {
		m_values.removeAllElements();
	}

	public boolean selected(int value) {
		return m_values.contains(new Integer(value));
	}

	public int size() {
		return m_values.size();
	}

	/**
	 * @param i position from 0, in ascending order of value
	 */
	public int valueAt(int i) {
		return ((Integer) m_values.elementAt(i)).intValue();
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < m_values.size(); i++) {
			if (i > 0)
				buff.append(',');
			buff.append(valueAt(i));
		}
		return buff.toString();
	}
}
