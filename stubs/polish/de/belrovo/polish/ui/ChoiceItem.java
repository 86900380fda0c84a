/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): one choice, shown as a CheckBox (MULTIPLE) or a RadioButton (the other kinds), its
 * image on the right.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import de.belrovo.polish.android.lcdui.Image;

public class ChoiceItem extends Item {
	public boolean isSelected;
	private String m_text;
	private Image m_image;
	private final int m_choiceType;

	public ChoiceItem(String text, Image image, int choiceType, Style style) {
		super(null, style);
		m_text = text;
		m_image = image;
		m_choiceType = choiceType;
	}

	/** Selects or deselects this choice alone, without notifying. */
	public void select(boolean select) {
		isSelected = select;
		changed();
	}

	public void setText(String text) {
		m_text = text;
		changed();
	}

	public void setImage(Image image) {
		m_image = image;
		changed();
	}

	/** The unchecked mark; the native RadioButton or CheckBox draws its own. */
	public void setPlainImage(Image image) {
	}

	/** The checked mark; the native RadioButton or CheckBox draws its own. */
	public void setSelectedImage(Image image) {
	}

	protected View createNativeView(Context c) {
		CompoundButton button = m_choiceType != Choice.MULTIPLE ? (CompoundButton) new RadioButton(c) : new CheckBox(c);
		button.setText(m_text);
		button.setChecked(isSelected);
		if (m_image != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(null, null,
					new BitmapDrawable(c.getResources(), m_image.getBitmap()), null);
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapped();
			}
		});
		return button;
	}

	/** A user's tap: the group selects this choice; a choice on its own toggles. */
	private void tapped() {
		if (m_parent instanceof ChoiceGroup) {
			((ChoiceGroup) m_parent).userSelect(this);
		} else {
			isSelected = !isSelected;
			focus(this);
			changed();
			notifyStateChanged();
		}
	}
}
