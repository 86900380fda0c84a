/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry): the
 * growable list of J2ME Polish, handed on to java.util.ArrayList.
 */
package de.belrovo.polish.util;

public class ArrayList {
	private final java.util.ArrayList m_list = new java.util.ArrayList();

	public void add(Object o) {
		m_list.add(o);
	}

	public Object get(int index) {
		return m_list.get(index);
	}

	public Object remove(int index) {
		return m_list.remove(index);
	}

	public boolean remove(Object o) {
		return m_list.remove(o);
	}

	public void clear() {
		m_list.clear();
	}

	public int size() {
		return m_list.size();
	}
}
