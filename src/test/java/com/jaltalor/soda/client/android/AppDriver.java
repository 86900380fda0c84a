package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.jaltalor.soda.client.micro.MicroClientForm;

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

	/** The running app: the context every screen of it holds. */
	public AndroidMidlet midlet() {
		return (AndroidMidlet) ((MicroClientForm) AndroidDisplay.getInstance().getCurrentPolishScreen())
				.getClientContext();
	}

	/** From home: logs in on the login screen, confirms the sync that follows, and ends on home. */
	public void logIn(String username, String password) throws InterruptedException {
		waitFor("[#78]");
		tap("#78");
		waitFor("== MicroFormLogin");
		type(0, username);
		type(1, password);
		tap("#78");
		waitFor("== MicroFormMessage");
		tap("#79");
		waitFor("== MicroFormTaskList");
	}

	/** From home: opens the task's survey home and starts a new response; ends on its first form. */
	public void startResponse(String task) throws InterruptedException {
		waitFor(task);
		tap(task);
		waitFor("[#195]");
		tap("#195");
		waitFor("== MicroFormQuestion");
	}

	/** Home → Login: types the credentials and taps Login. */
	public void login(String username, String password) throws InterruptedException {
		waitFor("#238");
		tap("#78");
		waitFor("#67");
		type(0, username);
		type(1, password);
		tap("#78");
	}

	/** Long-presses the first button containing text: focuses its item and opens the menu. */
	public void longTap(String text) {
		for (View v : views()) {
			if (v instanceof android.widget.Button && ((TextView) v).getText().toString().contains(text)) {
				v.performLongClick();
				idle();
				return;
			}
		}
		throw new AssertionError("No \"" + text + "\" to long-press on:\n" + screen());
	}

	/** Stores credentials in the app's settings, as an earlier login would. */
	public AppDriver presetLogin(String username, String password) throws Exception {
		AndroidClientDevice device = new AndroidClientDevice(null);
		device.open();
		device.setUsername(username);
		device.setPassword(password);
		device.close();
		return this;
	}

	/**
	 * The variables of a response uploaded to the stand-in server, variable ID to value ("missing
	 * n" when missing).
	 */
	public java.util.Hashtable<Integer, String> uploadedVariables(int responseID) throws java.io.IOException {
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(
				new java.io.File(server.getDataDir(), "responses/" + responseID + "/variables.bin")));
		try {
			java.util.Hashtable<Integer, String> vars = new java.util.Hashtable<Integer, String>();
			in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				com.jaltalor.soda.common.response.Variable v = new com.jaltalor.soda.common.response.Variable();
				v.deserialize(in);
				vars.put(v.getVariableID(), v.getMissing() == 0 ? v.asString() : "missing " + v.getMissing());
			}
			return vars;
		} finally {
			in.close();
		}
	}

	/**
	 * A camera app for the photo capture intent, and the media store's file scan that Android
	 * runs on the intent's file URI (it answers with the file's own URI).
	 * Call before the form with the photo question shows.
	 */
	public void addCamera() {
		android.content.ComponentName camera = new android.content.ComponentName("camera.app", "camera.app.Capture");
		android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
		Robolectric.setupContentProvider(MediaScan.class, android.provider.MediaStore.AUTHORITY);
	}

	/** Taps the photo button, lets the camera write a small JPEG where the app asked, and returns OK. */
	public void takePhoto(String button) throws java.io.IOException {
		tap(button);
		android.content.Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		android.net.Uri output = started.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath());
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, new android.content.Intent());
		idle();
	}

	/** The media store's scan call (MediaStore.scanFile), answering with the file's own URI. */
	public static class MediaScan extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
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

	/** From home: opens the household survey and starts a new response on its first form. */
	public String startHouseholdResponse() throws Exception {
		tap("Household survey");
		waitFor("[#195]");
		tap("#195");
		return waitFor("Your name");
	}

	/**
	 * Sets the device's clock to minuteOfDay, local time, through its time zone: the zone's offset
	 * moves by less than 12 hours, so a later call a little ahead moves the clock ahead that much.
	 */
	public static void setLocalTime(int minuteOfDay) {
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		int from = java.util.TimeZone.getDefault().getRawOffset() / 60000;
		long change = ((minuteOfDay - utcMinute - from) % 1440 + 1440) % 1440;
		if (change > 720) {
			change -= 1440;
		}
		java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (from + change) * 60000, "Test"));
	}

	/**
	 * On the household survey's first form: answers it, goes to the end form (whose script registers
	 * the follow-up alarm, 18:00, and its reminder 30 minutes later) and finishes; auto-sync sends it.
	 */
	public String finishResponseAtEnd() throws Exception {
		type(0, "Ann");
		type(1, "30");
		tap("#140");
		waitFor("== MicroFormSelector");
		tap("End");
		waitFor("follow-up");
		tap("#147");
		waitFor("#347");
		tap("#79");
		return waitFor("== MicroFormTaskList");
	}

	/** The stored response that the named alarm started, or null. */
	public com.jaltalor.soda.common.response.Response alarmResponse(String alarm) throws Exception {
		AndroidClientDevice device = openDevice();
		try {
			java.util.Enumeration e = device.getResponses(com.jaltalor.soda.common.ResponseQuery.allStatesQuery())
					.getResponses();
			while (e.hasMoreElements()) {
				com.jaltalor.soda.common.response.Response r = (com.jaltalor.soda.common.response.Response) e.nextElement();
				if (alarm.equals(r.getAlarmName())) {
					return r;
				}
			}
			return null;
		} finally {
			device.close();
		}
	}

	/**
	 * Another app starts AndroidRemoteActivity with these extras; the bridge activity it starts is
	 * built as the app's activity. Returns the remote activity, which gets the result.
	 */
	public AndroidRemoteActivity launchRemotely(android.content.Intent extras) {
		AndroidRemoteActivity remote = Robolectric.buildActivity(AndroidRemoteActivity.class, extras).setup().get();
		controller = Robolectric.buildActivity(AndroidMidletActivity.class, shadowOf(remote).getNextStartedActivity())
				.setup();
		activity = controller.get();
		return remote;
	}

	/** Waits for the app to start AndroidRemoteActivity with its result, and starts it. */
	public void returnToCaller() throws Exception {
		final android.content.Intent[] back = new android.content.Intent[1];
		waitUntil(() -> (back[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Robolectric.buildActivity(AndroidRemoteActivity.class, back[0]).setup();
	}
}
