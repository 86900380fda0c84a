package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Display;
import surveyserver.SurveyServer;

/**
 * Runs the app as a user does: starts the stand-in server on a free port (unless the app is to
 * use another), the launcher activity, and then reads and taps the views the screens show.
 */
public class AppDriver {
	public final SurveyServer server;
	public ActivityController<AndroidMidletActivity> controller;
	public AndroidMidletActivity activity;

	private final String m_serverURL;

	/** With a stand-in server of its own. */
	public AppDriver() throws Exception {
		server = SurveyServer.start(0, Files.createTempDirectory("server-data").toFile());
		m_serverURL = "http://localhost:" + server.getPort();
	}

	/** With the server at serverURL. */
	public AppDriver(String serverURL) {
		server = null;
		m_serverURL = serverURL;
	}

	public String serverURL() {
		return m_serverURL;
	}

	/** Stores the server URL in the app's settings, as Settings does. */
	public AppDriver presetServerURL() throws Exception {
		AndroidClientDevice device = new AndroidClientDevice(null);
		device.open();
		device.setServiceURL(serverURL());
		device.close();
		return this;
	}

	/** Stores the server URL and what the first run asks (language, licence), as an earlier run would. */
	public AppDriver presetSettings() throws Exception {
		presetServerURL();
		AndroidClientDevice device = new AndroidClientDevice(null);
		device.open();
		device.setApplicationLang("eng");
		device.setAcceptedLicense(true);
		device.close();
		return this;
	}

	public AppDriver launch() {
		controller = Robolectric.buildActivity(AndroidMidletActivity.class).setup();
		activity = controller.get();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen shows text (up to 30 s) and returns the screen. */
	public String waitFor(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		String screen = "";
		while (System.currentTimeMillis() < end) {
			idle();
			screen = screen();
			if (screen.contains(text)) {
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Waited for \"" + text + "\" on:\n" + screen);
	}

	/** The current screen as text: one line a view, then the menu's commands. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		AndroidDisplay display = AndroidDisplay.getInstance();
		if (display != null && display.getCurrentPolishScreen() != null) {
			sb.append("== ").append(display.getCurrentPolishScreen().getClass().getSimpleName()).append('\n');
			for (View v : views()) {
				String line = describe(v);
				if (line != null) {
					sb.append(line).append('\n');
				}
			}
		}
		Command[] commands = Display.getDisplay(null).getMenuCommands(true);
		if (commands != null && commands.length > 0) {
			sb.append("menu:");
			for (Command c : commands) {
				sb.append(" [").append(c.getLabel()).append(']');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static String describe(View v) {
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			return "<" + e.getText() + ">" + (e.getHint() == null ? "" : " hint " + e.getHint());
		}
		if (v instanceof CompoundButton) {
			CompoundButton b = (CompoundButton) v;
			boolean radio = v instanceof RadioButton;
			return (radio ? (b.isChecked() ? "(o) " : "( ) ") : (b.isChecked() ? "[x] " : "[ ] ")) + b.getText();
		}
		if (v instanceof android.widget.Button) {
			return "[" + ((TextView) v).getText() + "]";
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t.length() == 0 ? null : t.toString();
		}
		if (v instanceof SeekBar) {
			SeekBar s = (SeekBar) v;
			return "slider " + s.getProgress() + "/" + s.getMax();
		}
		if (v instanceof ImageView) {
			return "image" + (v.getContentDescription() == null ? "" : " " + v.getContentDescription());
		}
		return null;
	}

	public List<View> views() {
		List<View> out = new ArrayList<View>();
		collect(AndroidDisplay.getInstance(), out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Taps the first button, radio or check row whose text contains text. */
	public void tap(String text) {
		for (View v : views()) {
			if (v instanceof android.widget.Button && ((TextView) v).getText().toString().contains(text)) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("No \"" + text + "\" to tap on:\n" + screen());
	}

	/** Types into the n-th text field of the screen. */
	public void type(int n, String text) {
		int i = 0;
		for (View v : views()) {
			if (v instanceof EditText && i++ == n) {
				((EditText) v).setText(text);
				idle();
				return;
			}
		}
		throw new AssertionError("No text field " + n + " on:\n" + screen());
	}

	/** Selects the menu command with this label. */
	public void menu(String label) {
		for (Command c : Display.getDisplay(null).getMenuCommands(true)) {
			if (c.getLabel().equals(label)) {
				Display.getDisplay(null).commandSelected(c);
				idle();
				return;
			}
		}
		throw new AssertionError("No menu command \"" + label + "\" on:\n" + screen());
	}

	public void back() {
		activity.onBackPressed();
		idle();
	}

	/** The app's device stores, opened as the app opens them; close it after use. */
	public AndroidClientDevice openDevice() throws Exception {
		AndroidClientDevice device = new AndroidClientDevice(null);
		device.open();
		return device;
	}

	/** Idles the main looper until condition holds (up to 30 s). */
	public void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited in vain on:\n" + screen());
			}
			idle();
			Thread.sleep(50);
		}
	}

	/** From home: logs in as the sample's interviewer, which syncs, and confirms the sync's counts. */
	public String loginAndSync() throws Exception {
		waitFor("[#78]");
		tap("#78");
		waitFor("== MicroFormLogin");
		type(0, "interviewer");
		type(1, "secret");
		tap("#78");
		waitFor("#347");
		tap("#79");
		return waitFor("[#242]");
	}

	/** From home: opens a task's survey home. */
	public String openSurvey(String task) throws Exception {
		waitFor(task);
		tap(task);
		return waitFor("#350");
	}

	/** On a survey home: starts a new response and answers the first form's name and age. */
	public void newResponse(String name, String age) throws Exception {
		tap("#195");
		waitFor("Your age");
		type(0, name);
		type(1, age);
	}

	/** On a form: picks a form in the Go to selector and waits for it. */
	public String goTo(String form, String shows) throws Exception {
		tap("#140");
		waitFor("== MicroFormSelector");
		tap(form);
		return waitFor(shows);
	}

	/**
	 * The record (response.properties) of a response uploaded to the stand-in server whose
	 * property key is value; waits up to 30 s for it.
	 */
	public Properties uploaded(final String key, final String value) throws Exception {
		final Properties[] found = new Properties[1];
		waitUntil(() -> (found[0] = findUploaded(key, value)) != null);
		return found[0];
	}

	/** As uploaded, or null when no such response reached the server. */
	public Properties findUploaded(String key, String value) throws IOException {
		File[] dirs = new File(server.getDataDir(), "responses").listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			Properties p = new Properties();
			File f = new File(dirs[i], "response.properties");
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				}
				if (p.getProperty("saved") != null && value.equals(p.getProperty(key))) {
					return p;
				}
			}
		}
		return null;
	}

	/** The app's storage: its files folder and the external storage its data source may use. */
	private static File[] storage() {
		return new File[] { RuntimeEnvironment.getApplication().getFilesDir(), Environment.getExternalStorageDirectory() };
	}

	/** Copies the app's storage into dir, as a process that ends now leaves it on the device. */
	public static void saveStorage(File dir) throws IOException {
		File[] from = storage();
		for (int i = 0; i < from.length; i++) {
			copy(from[i], new File(dir, Integer.toString(i)));
		}
	}

	/** Before launch: gives the app the storage saveStorage kept, as a restarted process finds it. */
	public static void restoreStorage(File dir) throws IOException {
		File[] to = storage();
		for (int i = 0; i < to.length; i++) {
			copy(new File(dir, Integer.toString(i)), to[i]);
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list()) {
				copy(new File(from, name), new File(to, name));
			}
		} else if (from.isFile()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
