/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a text; shown as a TextView, or as a Button when it has commands or the button or
 * hyperlink appearance.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.view.View;

public class StringItem extends Item {
	private String m_text;
	private final int m_appearance;

	public StringItem(String label, String text) {
		this(label, text, PLAIN, null);
	}

	public StringItem(String label, String text, Style style) {
		this(label, text, PLAIN, style);
	}

	public StringItem(String label, String text, int appearanceMode) {
		this(label, text, appearanceMode, null);
	}

	public StringItem(String label, String text, int appearanceMode, Style style) {
		super(label, style);
		m_text = text;
		m_appearance = appearanceMode;
	}

	public void setText(String text) {
		m_text = text;
		changed();
	}

	protected View createNativeView(Context c) {
		if (hasCommands() || m_appearance != PLAIN) {
			return button(c, m_text, null);
		}
		return text(c, m_text);
	}
}
