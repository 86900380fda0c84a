/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a text with an icon; shown as a Button when it has commands, else as a TextView.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.belrovo.polish.android.lcdui.Image;

public class IconCustomItem extends Item {
	private String m_text;
	private final Image m_image;

	public IconCustomItem(String text, Image image, Style style) {
		this(null, text, image, style);
	}

	public IconCustomItem(String label, String text, Image image, Style style) {
		super(label, style);
		m_text = text;
		m_image = image;
	}

	public void setText(String text) {
		m_text = text;
		changed();
	}

	protected View createNativeView(Context c) {
		if (hasCommands()) {
			return button(c, m_text, m_image);
		}
		TextView view = text(c, m_text);
		setIcon(view, m_image);
		return view;
	}
}
