/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): an item of a screen. It keeps its label, style, commands and listeners, and builds its
 * native views (its label above the body that each kind of item builds in createNativeView).
 */
package de.belrovo.polish.ui;

import java.util.Vector;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrovo.polish.android.lcdui.Image;

public abstract class Item {
	/** MIDP layout and appearance values. */
	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_VCENTER = 0x30;
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;

	protected Command defaultCommand;
	protected ItemCommandListener itemCommandListener;

	String m_label;
	Style m_style;
	Style m_focusedStyle;
	final Vector m_commands = new Vector();
	ItemStateListener m_stateListener;
	/** The container holding this item, or null for an item of a screen. */
	Container m_parent;
	/** The screen holding this item when it sits directly in one. */
	Screen m_screen;
	boolean m_accessible = true;
	/** The body view of the last rendering. */
	View m_view;

	protected Item() {
	}

	Item(String label, Style style) {
		m_label = label;
		m_style = style;
	}

	/** The command a tap runs (through the item command listener); null makes the item passive. */
	public void setDefaultCommand(Command c) {
		defaultCommand = c;
		changed();
	}

	/** A command of the options menu while this item has the focus. */
	public void addCommand(Command c) {
		if (!m_commands.contains(c)) {
			m_commands.addElement(c);
			changed();
		}
	}

	public void setItemCommandListener(ItemCommandListener l) {
		itemCommandListener = l;
	}

	public void setStyle(Style s) {
		m_style = s;
		changed();
	}

	public Style getStyle() {
		return m_style;
	}

	/** The focused style set through UiAccess, else the style's (attribute 1), else the style. */
	public Style getFocusedStyle() {
		if (m_focusedStyle != null) {
			return m_focusedStyle;
		}
		Object focused = m_style == null ? null : m_style.getAttribute(1);
		return focused instanceof Style ? (Style) focused : m_style;
	}

	public Screen getScreen() {
		Item item = this;
		while (item.m_parent != null) {
			item = item.m_parent;
		}
		return item.m_screen;
	}

	/** FIRE runs the default command. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		if (gameAction == Screen.FIRE && defaultCommand != null && itemCommandListener != null) {
			itemCommandListener.commandAction(defaultCommand, this);
			return true;
		}
		return false;
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		return false;
	}

	protected boolean handlePointerPressed(int x, int y) {
		return false;
	}

	protected boolean handlePointerReleased(int x, int y) {
		return false;
	}

	/** Whether a point, relative to the item's top left corner, lies on its view. */
	protected boolean isInItemArea(int relX, int relY) {
		View v = m_view;
		return relX >= 0 && relY >= 0 && (v == null || (relX <= v.getWidth() && relY <= v.getHeight()));
	}

	/** Tells the item's own state listener, then its form's, of a user change. */
	protected void notifyStateChanged() {
		ItemStateListener own = m_stateListener;
		if (own != null) {
			own.itemStateChanged(this);
		}
		Screen screen = getScreen();
		ItemStateListener formListener = screen instanceof Form ? ((Form) screen).m_itemStateListener : null;
		if (formListener != null) {
			formListener.itemStateChanged(this);
		}
	}

	/** Lays the item out again (after a change of style). */
	public void requestFullInit() {
		changed();
	}

	/**
	 * The command goes to the item command listener; returns whether there was one to take it.
	 * A text field's view clears its last character on TextField.CLEAR_CMD instead (ViewItem).
	 */
	protected boolean handleCommand(Command cmd) {
		ItemCommandListener l = itemCommandListener;
		if (l == null) {
			return false;
		}
		l.commandAction(cmd, this);
		return true;
	}

	/**
	 * A tap on a native view that this item wraps (ViewItem): the item holding it takes the focus
	 * and gets a pointer press and release inside its area, as a tap on a J2ME item would.
	 */
	protected void handleNativeTap() {
		Item owner = this;
		if (m_parent != null) {
			m_parent.focusedItem = this;
			owner = m_parent;
		}
		focus(owner);
		owner.handlePointerPressed(0, 0);
		owner.handlePointerReleased(0, 0);
	}

	/** The native view of the item's body; built on the main thread at each rendering. */
	protected View createNativeView(Context c) {
		return new View(c);
	}

	/** Shows the screen holding this item again, if it is the current one. */
	void changed() {
		Screen screen = getScreen();
		if (screen != null) {
			screen.changed();
		}
	}

	/** The item's views: its label, if any, above its body. */
	final View render(Context c) {
		View body = createNativeView(c);
		m_view = body;
		if (m_label == null || m_label.length() == 0) {
			return body;
		}
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(text(c, m_label));
		box.addView(body);
		return box;
	}

	boolean hasCommands() {
		return defaultCommand != null || !m_commands.isEmpty();
	}

	static void focus(Item item) {
		Screen screen = item.getScreen();
		if (screen != null) {
			screen.focus(item);
		}
	}

	static TextView text(Context c, String text) {
		TextView view = new TextView(c);
		view.setText(text);
		return view;
	}

	static void setIcon(TextView view, Image icon) {
		if (icon != null) {
			view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), icon.getBitmap()), null,
					null, null);
		}
	}

	/**
	 * A button showing text (else the default command's label) and icon. A tap focuses the item and
	 * runs its default command (through the screen's listener when the item has none), or, with
	 * none, opens the options menu, which then lists the item's commands; so does a long press.
	 */
	View button(Context c, String text, Image icon) {
		Button button = new Button(c);
		if ((text == null || text.length() == 0) && defaultCommand != null) {
			text = defaultCommand.getLabel();
		}
		button.setText(text);
		setIcon(button, icon);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				focus(Item.this);
				Command c = defaultCommand;
				ItemCommandListener l = itemCommandListener;
				if (c == null) {
					openMenu(v);
				} else if (l != null) {
					l.commandAction(c, Item.this);
				} else if (getScreen() != null && getScreen().m_commandListener != null) {
					getScreen().m_commandListener.commandAction(c, getScreen());
				}
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				focus(Item.this);
				openMenu(v);
				return true;
			}
		});
		return button;
	}

	private static void openMenu(View v) {
		if (v.getContext() instanceof Activity) {
			((Activity) v.getContext()).openOptionsMenu();
		}
	}
}
