package com.jaltalor.soda.client.micro;

/**
 * A UI language the app offers: its code (which names the "/<code>.loc" translations) and the
 * name shown in the language list.
 */
public class MicroLocale {
	private String m_lang;
	private String m_name;

	public MicroLocale(String lang, String name, String url) {
		m_lang = lang;
		m_name = name;
	}

	public String getLang() {
		return m_lang;
	}

	public String getName() {
		return m_name;
	}
}
