package com.jaltalor.soda.client.micro;

import java.util.Vector;

/**
 * The UI languages the app offers, in the order they were added.
 */
public class MicroLocales {
	private Vector m_locales = new Vector();

	public void addLocale(MicroLocale locale) {
		m_locales.addElement(locale);
	}

	public int size() {
		return m_locales.size();
	}

	public MicroLocale get(int index) {
		return (MicroLocale) m_locales.elementAt(index);
	}
}
