/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): an item showing a native view of the app's own (a text field's EditText). A tap
 * on the view reaches the item holding it as a pointer press and release; printable key codes are
 * typed into a text view, and TextField.CLEAR_CMD removes its last character.
 */
package de.belrovo.polish.android.lcdui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.TextField;

public class ViewItem extends Item {
	private final View m_nativeView;

	public ViewItem(View view) {
		m_nativeView = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The view's click listener is the app's own; every click (performClick) is also sent
		// out as an accessibility event, which is where the tap is seen here.
		view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			public void sendAccessibilityEvent(View host, int eventType) {
				super.sendAccessibilityEvent(host, eventType);
				if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
					handleNativeTap();
				}
			}
		});
	}

	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		if (keyCode >= ' ' && m_nativeView instanceof EditText) {
			Editable text = ((EditText) m_nativeView).getText();
			text.insert(text.length(), String.valueOf((char) keyCode));
			return true;
		}
		return super.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleCommand(Command cmd) {
		if (cmd == TextField.CLEAR_CMD && m_nativeView instanceof EditText) {
			Editable text = ((EditText) m_nativeView).getText();
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
			return true;
		}
		return super.handleCommand(cmd);
	}

	/** The view itself, taken out of the views of an earlier rendering. */
	protected View createNativeView(Context c) {
		if (m_nativeView.getParent() != null) {
			((ViewGroup) m_nativeView.getParent()).removeView(m_nativeView);
		}
		return m_nativeView;
	}
}
