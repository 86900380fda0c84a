/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a screen of items. It keeps the focused item, and builds its native views: a
 * ScrollView holding the title and each item's views, top to bottom.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class Screen extends Displayable {
	/** MIDP game actions. */
	static final int LEFT = 2, RIGHT = 5, FIRE = 8;

	final Object m_paintLock = new Object();
	/** The focused item: the one tapped or focused by code, possibly inside a container. */
	Item m_focused;
	/** An item to bring into view at the next rendering. */
	Item m_scrollTarget;
	private int m_scrollYOffset;
	private ScrollView m_scroll;
	private LinearLayout m_content;

	public Command[] getCommands() {
		synchronized (m_commands) {
			Command[] commands = new Command[m_commands.size()];
			m_commands.copyInto(commands);
			return commands;
		}
	}

	public void removeAllCommands() {
		m_commands.removeAllElements();
		changed();
	}

	/** How far the content is scrolled up, as a negative offset. */
	public int getScrollYOffset() {
		return m_scroll != null ? -m_scroll.getScrollY() : m_scrollYOffset;
	}

	public void setScrollYOffset(int offset, boolean smooth) {
		m_scrollYOffset = offset;
		if (m_scroll != null) {
			if (smooth) {
				m_scroll.smoothScrollTo(0, -offset);
			} else {
				m_scroll.scrollTo(0, -offset);
			}
		}
	}

	public boolean isGameActionFire(int keyCode, int gameAction) {
		return gameAction == FIRE;
	}

	/** The key goes to the focused item. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		Item item = getFocusedTopItem();
		return item != null && item.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		Item item = getFocusedTopItem();
		return item != null && item.handleKeyReleased(keyCode, gameAction);
	}

	/** Called on a tap on the screen outside its buttons, choices and fields. */
	public void pointerReleased(int x, int y) {
	}

	public void repaint() {
		changed();
	}

	/** The items shown, top to bottom. */
	Item[] getItems() {
		return new Item[0];
	}

	/** Focuses item, and on the way up each container holding it focuses the child leading to it. */
	void focus(Item item) {
		if (item != null && !item.m_accessible) {
			return;
		}
		m_focused = item;
		for (Item i = item; i != null && i.m_parent != null; i = i.m_parent) {
			i.m_parent.focusedItem = i;
		}
	}

	/** The item of this screen that holds the focused item, or null. */
	Item getFocusedTopItem() {
		Item item = m_focused;
		while (item != null && item.m_parent != null) {
			item = item.m_parent;
		}
		return item;
	}

	int getFocusedIndex() {
		return Container.indexOf(getItems(), getFocusedTopItem());
	}

	/**
	 * Builds this screen's views afresh inside its ScrollView (kept, so the scroll position stays),
	 * on the main thread. A tap outside the items' own widgets is a pointer release.
	 */
	View render(Context c) {
		if (m_scroll == null || m_scroll.getContext() != c) {
			m_scroll = new ScrollView(c);
			m_scroll.setFillViewport(true);
			m_content = new LinearLayout(c);
			m_content.setOrientation(LinearLayout.VERTICAL);
			m_content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pointerReleased(0, 0);
				}
			});
			m_scroll.addView(m_content);
			m_scroll.scrollTo(0, -m_scrollYOffset);
		}
		View focused = m_content.findFocus();
		m_content.removeAllViews();
		synchronized (m_paintLock) {
			if (m_title != null && m_title.length() > 0) {
				m_content.addView(Item.text(c, m_title));
			}
			Item[] items = getItems();
			for (int i = 0; i < items.length; i++) {
				m_content.addView(items[i].render(c));
			}
		}
		// A text field keeps the focus (and the keyboard) across a rendering.
		if (focused != null && focused.isAttachedToWindow()) {
			focused.requestFocus();
		}
		final Item target = m_scrollTarget;
		m_scrollTarget = null;
		if (target != null && target.m_view != null) {
			final View v = target.m_view;
			v.post(new Runnable() {
				public void run() {
					v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()));
				}
			});
		}
		return m_scroll;
	}
}
