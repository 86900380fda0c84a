/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a command of a screen's options menu or of an item.
 */
package de.belrovo.polish.ui;

public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int ITEM = 8;

	private final String m_label;
	private final int m_type;

	/** The menu lists commands in the order they were added, whatever their priority. */
	public Command(String label, int commandType, int priority) {
		m_label = label;
		m_type = commandType;
	}

	/** The menu title; may be null. */
	public String getLabel() {
		return m_label;
	}

	public int getCommandType() {
		return m_type;
	}
}
