/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): something the Display shows, with a title, commands and a command listener.
 */
package de.belrovo.polish.ui;

import java.util.Vector;

public abstract class Displayable {
	String m_title;
	CommandListener m_commandListener;
	/** In the order they were added; the options menu lists them so. */
	final Vector m_commands = new Vector();

	public void setCommandListener(CommandListener l) {
		m_commandListener = l;
	}

	/** Adding a command that is already there changes nothing. */
	public void addCommand(Command c) {
		if (!m_commands.contains(c)) {
			m_commands.addElement(c);
			changed();
		}
	}

	public void setTitle(String title) {
		m_title = title;
		changed();
	}

	/** Shows this displayable again when it is the current one. */
	void changed() {
		Display.changed(this);
	}
}
