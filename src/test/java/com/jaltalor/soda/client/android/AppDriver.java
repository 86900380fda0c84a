package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import com.jaltalor.soda.client.micro.MicroClientForm;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Display;
import surveyserver.Store;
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

	/**
	 * With a stand-in server of its own. The device's clock reads 09:00 local time, so the
	 * sample's evening alarm starts no response in a test that does not set the time itself.
	 */
	public AppDriver() throws Exception {
		setLocalTime(9 * 60);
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
		AndroidClientDevice device = openDevice();
		device.setServiceURL(serverURL());
		device.close();
		return this;
	}

	/** Stores the server URL and what the first run asks (language, licence), as an earlier run would. */
	public AppDriver presetSettings() throws Exception {
		presetServerURL();
		AndroidClientDevice device = openDevice();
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
		button(text, "tap").performClick();
		idle();
	}

	/** The first button, radio or check row whose text contains text, to tap or press. */
	private View button(String text, String action) {
		for (View v : views()) {
			if (v instanceof android.widget.Button && ((TextView) v).getText().toString().contains(text)) {
				return v;
			}
		}
		throw new AssertionError("No \"" + text + "\" to " + action + " on:\n" + screen());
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

	/**
	 * The running app: the context every screen of it holds. A processing screen holds none, so
	 * this waits (up to 30 s) until it has gone.
	 */
	public AndroidMidlet midlet() throws Exception {
		waitUntil(() -> AndroidDisplay.getInstance().getCurrentPolishScreen() instanceof MicroClientForm);
		return (AndroidMidlet) ((MicroClientForm) AndroidDisplay.getInstance().getCurrentPolishScreen())
				.getClientContext();
	}

	/**
	 * Waits until the engine has handled every event queued so far, such as the sync a tap queued,
	 * and shows the screen it left.
	 */
	public void waitForEngine() throws Exception {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		midlet().getClientEngine().queueEvent(new com.jaltalor.soda.client.Event() {
			public void visit(com.jaltalor.soda.client.ClientEngine engine) {
				done.countDown();
			}
		});
		waitUntil(() -> done.getCount() == 0);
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

	/** The n-th shown view of a type. */
	public <T extends View> T view(Class<T> type, int n) {
		int i = 0;
		for (View v : views()) {
			if (type.isInstance(v) && i++ == n) {
				return type.cast(v);
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " " + n + " on:\n" + screen());
	}

	/** Long-presses the first button containing text: focuses its item and opens the menu. */
	public void longTap(String text) {
		button(text, "long-press").performLongClick();
		idle();
	}

	/** Stores credentials in the app's settings, as an earlier login would. */
	public AppDriver presetLogin(String username, String password) throws Exception {
		AndroidClientDevice device = openDevice();
		device.setUsername(username);
		device.setPassword(password);
		device.close();
		return this;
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

	/** From home: logs in, which syncs, and confirms the sync's counts; returns home. */
	public String loginAndSync(String username, String password) throws Exception {
		login(username, password);
		waitFor("#347");
		tap("#79");
		return waitFor("[#242]");
	}

	/** From home: logs in as the sample's interviewer and syncs; returns home. */
	public String loginAndSync() throws Exception {
		return loginAndSync("interviewer", "secret");
	}

	/** From home: opens the task's survey home and starts a new response; returns its first form. */
	public String startResponse(String task) throws Exception {
		openSurvey(task);
		tap("#195");
		return waitFor("== MicroFormQuestion");
	}

	/** From home: starts a new response of the household survey. */
	public String startHouseholdResponse() throws Exception {
		return startResponse("Household survey");
	}

	/**
	 * On the household survey's first form: answers it, goes to the end form (whose script registers
	 * the follow-up alarm, 18:00, and its reminder 30 minutes later) and finishes; auto-sync sends it.
	 */
	public String finishResponseAtEnd() throws Exception {
		type(0, "Ann");
		type(1, "30");
		goTo("End", "follow-up");
		tap("#147");
		waitFor("#347");
		tap("#79");
		return waitFor("== MicroFormTaskList");
	}

	/**
	 * The variables of a response uploaded to the stand-in server, variable ID to value ("missing
	 * n" when missing); waits up to 30 s for the upload.
	 */
	public Hashtable<Integer, String> uploadedVariables(int responseID) throws Exception {
		File blob = new File(server.getDataDir(), "responses/" + responseID + "/variables.bin");
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
			idle();
			Hashtable<Integer, String> vars = new Hashtable<Integer, String>();
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(blob.toPath())));
				in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					Variable v = new Variable();
					v.deserialize(in);
					vars.put(v.getVariableID(), v.getMissing() == 0 ? v.asString() : "missing " + v.getMissing());
				}
				return vars;
			} catch (IOException notYet) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("No upload of response " + responseID + " on the server");
				}
			}
		}
	}

	/**
	 * A device with a camera and apps for the photo, video and sound capture intents, and the media
	 * store's file scan that Android runs on a capture intent's file URI. Call before launch.
	 */
	public static void installCaptureApps() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE,
				MediaStore.Audio.Media.RECORD_SOUND_ACTION }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "capture.app";
			app.activityInfo.name = "capture.app.Capture";
			pm.addResolveInfoForIntent(new Intent(action), Collections.singletonList(app));
		}
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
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

	/** Waits (up to 30 s) until the app listens for GPS updates, then delivers a fix from the GPS provider. */
	public void gpsFix(double latitude, double longitude, float accuracy) throws InterruptedException {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (long end = System.currentTimeMillis() + 30000; shadowOf(manager).getLocationUpdateListeners().isEmpty(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("No location request on:\n" + screen());
			}
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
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
		String[] ids = new File(server.getDataDir(), "responses").list();
		for (int i = 0; ids != null && i < ids.length; i++) {
			String name = "responses/" + ids[i] + "/response.properties";
			if (new File(server.getDataDir(), name).isFile()) {
				Properties p = serverProperties(name);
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

	/** A properties file of the stand-in server's data folder, such as "users.properties". */
	public Properties serverProperties(String name) throws IOException {
		return Store.load(new File(server.getDataDir(), name));
	}
}
