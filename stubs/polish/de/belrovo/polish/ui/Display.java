/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): the display of the one MIDlet of the process. setCurrent records the screen at once,
 * from any thread, and shows it on the main thread in the bridge activity's AndroidDisplay; a
 * change to the current screen shows it again. The bridge takes its options menu, Back and keys
 * from here.
 */
package de.belrovo.polish.ui;

import java.util.Vector;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MidletBridge;

public class Display {
	private static Display s_display;
	private volatile Displayable m_current;
	private final Runnable m_show = new Runnable() {
		public void run() {
			show();
		}
	};

	/** One display per process, as there is one MIDlet. */
	public static synchronized Display getDisplay(MIDlet m) {
		if (s_display == null) {
			s_display = new Display();
		}
		return s_display;
	}

	public Displayable getCurrent() {
		return m_current;
	}

	public void setCurrent(Displayable d) {
		m_current = d;
		requestShow();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** False when there is no activity or no vibrator. */
	public boolean vibrate(int duration) {
		Context c = MidletBridge.getInstance();
		Vibrator vibrator = c == null ? null : (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return false;
		}
		vibrator.vibrate(duration);
		return true;
	}

	/** Android gives an app no control of the backlight, so this is unsupported (false). */
	public boolean flashBacklight(int duration) {
		return false;
	}

	/**
	 * The options menu: the current screen's commands (when withScreenCommands), then those of its
	 * focused item.
	 */
	public Command[] getMenuCommands(boolean withScreenCommands) {
		Vector commands = new Vector();
		Displayable d = m_current;
		if (d == null) {
			return new Command[0];
		}
		if (withScreenCommands) {
			synchronized (d.m_commands) {
				for (int i = 0; i < d.m_commands.size(); i++) {
					commands.addElement(d.m_commands.elementAt(i));
				}
			}
		}
		Item focused = d instanceof Screen ? ((Screen) d).m_focused : null;
		if (focused != null) {
			synchronized (focused.m_commands) {
				for (int i = 0; i < focused.m_commands.size(); i++) {
					commands.addElement(focused.m_commands.elementAt(i));
				}
			}
		}
		Command[] result = new Command[commands.size()];
		commands.copyInto(result);
		return result;
	}

	/** A command chosen in the menu: a focused item's goes to its listener, the screen's to the screen's. */
	public void commandSelected(Command c) {
		Displayable d = m_current;
		if (d == null) {
			return;
		}
		Item focused = d instanceof Screen ? ((Screen) d).m_focused : null;
		if (focused != null && focused.m_commands.contains(c)) {
			ItemCommandListener l = focused.itemCommandListener;
			if (l != null) {
				l.commandAction(c, focused);
			}
			return;
		}
		CommandListener l = d.m_commandListener;
		if (l != null) {
			l.commandAction(c, d);
		}
	}

	/** Back runs the current screen's first BACK command; false when it has none. */
	public boolean backPressed() {
		Displayable d = m_current;
		Command[] commands = d instanceof Screen ? ((Screen) d).getCommands() : new Command[0];
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getCommandType() == Command.BACK) {
				commandSelected(commands[i]);
				return true;
			}
		}
		return false;
	}

	/** A key (MIDP key code and game action) for the current screen; returns whether it was used. */
	public boolean keyPressed(int keyCode, int gameAction) {
		Displayable d = m_current;
		return d instanceof Screen && ((Screen) d).handleKeyPressed(keyCode, gameAction);
	}

	public boolean keyReleased(int keyCode, int gameAction) {
		Displayable d = m_current;
		return d instanceof Screen && ((Screen) d).handleKeyReleased(keyCode, gameAction);
	}

	/** Called when d changed: shows it again if it is the current one. */
	static void changed(Displayable d) {
		Display display = s_display;
		if (display != null && display.m_current == d) {
			display.requestShow();
		}
	}

	/** Posts one showing to the main thread (none if one is already waiting). */
	private void requestShow() {
		Handler main = new Handler(Looper.getMainLooper());
		if (!main.hasCallbacks(m_show)) {
			main.post(m_show);
		}
	}

	/** On the main thread: the current screen's views into the bridge's AndroidDisplay, if there is one yet. */
	private void show() {
		AndroidDisplay view = AndroidDisplay.getInstance();
		Displayable d = m_current;
		if (view != null && d instanceof Screen) {
			view.show((Screen) d, ((Screen) d).render(view.getContext()));
		}
	}

	private static DisplayMetrics metrics() {
		Context c = MidletBridge.getInstance();
		return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
	}
}
