/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): an image, shown as an ImageView (its alternative text as content description).
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import de.belrovo.polish.android.lcdui.Image;

public class ImageItem extends Item {
	private final Image m_image;
	private final String m_altText;

	public ImageItem(String label, Image img, int layout, String altText) {
		this(label, img, layout, altText, null);
	}

	public ImageItem(String label, Image img, int layout, String altText, Style style) {
		super(label, style);
		m_image = img;
		m_altText = altText;
	}

	protected View createNativeView(Context c) {
		ImageView view = new ImageView(c);
		if (m_image != null) {
			view.setImageBitmap(m_image.getBitmap());
		}
		view.setContentDescription(m_altText);
		return view;
	}
}
