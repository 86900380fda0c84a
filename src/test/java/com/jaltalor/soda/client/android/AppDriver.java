package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Display;
import com.jaltalor.soda.common.response.Variable;

import surveyserver.SurveyServer;

/**
 * Runs the app as a user does: starts the stand-in server on a free port (unless the app is to
 * use another), the launcher activity, and then reads and taps the views the screens show.
 */
public class AppDriver {
	public final SurveyServer server;
	/** The stand-in server's data folder (null with another server). */
	public final File serverData;
	public ActivityController<AndroidMidletActivity> controller;
	public AndroidMidletActivity activity;

	private final String m_serverURL;

	/** With a stand-in server of its own. */
	public AppDriver() throws Exception {
		serverData = Files.createTempDirectory("server-data").toFile();
		server = SurveyServer.start(0, serverData);
		m_serverURL = "http://localhost:" + server.getPort();
	}

	/** With the server at serverURL. */
	public AppDriver(String serverURL) {
		server = null;
		serverData = null;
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

	/** Logs in as the sample's interviewer from home, confirms the sync's counts and waits for home. */
	public void loginAndSync() throws InterruptedException {
		waitFor("#78");
		tap("#78");
		waitFor("MicroFormLogin");
		type(0, "interviewer");
		type(1, "secret");
		tap("#78");
		waitFor("#79");
		tap("#79");
		waitFor("Household survey");
	}

	/** From home: opens the household survey (task 101) and starts a new response. */
	public void startHouseholdResponse() throws InterruptedException {
		tap("Household survey");
		waitFor("#195");
		tap("#195");
		waitFor("MicroFormQuestion");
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

	/**
	 * The variables of a response uploaded to the stand-in server, variable ID to value ("missing
	 * n" when missing); waits up to 30 s for the upload.
	 */
	public Hashtable<Integer, String> uploadedVariables(int responseID) throws Exception {
		File blob = new File(serverData, "responses/" + responseID + "/variables.bin");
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

	/** A device with a camera and apps for the photo, video and sound capture intents. */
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
}
