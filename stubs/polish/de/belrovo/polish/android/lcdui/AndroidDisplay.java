/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): the content view of the bridge activity. It holds the views of the screen shown
 * (Display builds them), filling itself with them. Its LayoutParams are ViewGroup's.
 */
package de.belrovo.polish.android.lcdui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.belrovo.polish.ui.Screen;

public class AndroidDisplay extends ViewGroup {
	private static AndroidDisplay s_instance;
	private Screen m_screen;

	public AndroidDisplay(Context c) {
		super(c);
		s_instance = this;
	}

	/** The display of the latest bridge activity, or null before there is one. */
	public static AndroidDisplay getInstance() {
		return s_instance;
	}

	/** The screen shown, or null. */
	public Screen getCurrentPolishScreen() {
		return m_screen;
	}

	/** Shows screen through its views, and lets the activity rebuild its options menu. */
	public void show(Screen screen, View content) {
		m_screen = screen;
		if (content.getParent() != this) {
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			removeAllViews();
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (getContext() instanceof Activity) {
			((Activity) getContext()).invalidateOptionsMenu();
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() > 0) {
			measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, r - l, b - t);
		}
	}
}
