/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): static access to the inside of screens and items (focus, listeners, paint lock).
 */
package de.belrovo.polish.ui;

public final class UiAccess {
	private UiAccess() {
	}

	public static Item cast(Item item) {
		return item;
	}

	public static Command cast(Command cmd) {
		return cmd;
	}

	public static CommandListener cast(CommandListener l) {
		return l;
	}

	public static CommandListener getCommandListener(Displayable screen) {
		return screen.m_commandListener;
	}

	public static void appendChoiceGroupItem(ChoiceGroup group, ChoiceItem item) {
		group.append(item, null);
	}

	public static ChoiceItem getChoiceGroupItem(ChoiceGroup group, int index) {
		return (ChoiceItem) group.getItems()[index];
	}

	public static void focus(Screen screen, Item item) {
		screen.focus(item);
	}

	/** An index outside the group leaves no choice focused. */
	public static void focus(ChoiceGroup group, int index) {
		Item[] items = group.getItems();
		group.focusedItem = index >= 0 && index < items.length ? items[index] : null;
	}

	/** The index, in the screen, of the item holding the focus; -1 for none. */
	public static int getFocusedIndex(Screen screen) {
		return screen.getFocusedIndex();
	}

	public static int getFocusedIndex(Container container) {
		return Container.indexOf(container.getItems(), container.focusedItem);
	}

	/** The focused item itself (a text field inside a container, not the container). */
	public static Item getFocusedItem(Screen screen) {
		return screen.m_focused;
	}

	public static void setFocusedItem(Screen screen, Item item) {
		screen.focus(item);
	}

	/** Held while the screen's views are built; hold it to change several items at once. */
	public static Object getPaintLock(Screen screen) {
		return screen.m_paintLock;
	}

	/** Runs cmd as if chosen from the screen's menu; false when the screen has no listener. */
	public static boolean handleCommand(Screen screen, Command cmd) {
		CommandListener l = screen.m_commandListener;
		if (l == null) {
			return false;
		}
		l.commandAction(cmd, screen);
		return true;
	}

	public static boolean handleCommand(Item item, Command cmd) {
		return item.handleCommand(cmd);
	}

	/** A printable key code is typed into a text field's view (ViewItem). */
	public static boolean handleKeyPressed(Item item, int keyCode, int gameAction) {
		return item.handleKeyPressed(keyCode, gameAction);
	}

	public static boolean handleKeyReleased(Item item, int keyCode, int gameAction) {
		return item.handleKeyReleased(keyCode, gameAction);
	}

	/** The left and right soft keys of MIDP phones. */
	public static boolean isSoftKey(int keyCode, int gameAction, Screen screen) {
		return keyCode == -6 || keyCode == -7;
	}

	public static void removeAllCommands(Screen screen) {
		screen.removeAllCommands();
	}

	/** Brings the item into view when its screen is next shown. */
	public static void scrollTo(Item item) {
		Screen screen = item.getScreen();
		if (screen != null) {
			screen.m_scrollTarget = item;
			screen.changed();
		}
	}

	/** An item that is not accessible cannot take the focus. */
	public static void setAccessible(Item item, boolean accessible) {
		item.m_accessible = accessible;
	}

	public static void setFocusedStyle(Item item, Style style) {
		item.m_focusedStyle = style;
	}

	public static void setItemStateListener(Item item, ItemStateListener l) {
		item.m_stateListener = l;
	}
}
