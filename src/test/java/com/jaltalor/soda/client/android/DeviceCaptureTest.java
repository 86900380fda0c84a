package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device questions on the household survey's CAPTURE form (reached with the Go-to
 * form selector): GPS, photo, audio, video and barcode, each result delivered through the Android
 * API that carries it; the values and files are checked on the server after the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCaptureTest {
	private static final byte[] VOICE = "#!AMR a voice note".getBytes();
	private static final byte[] CLIP = "a short clip".getBytes();

	@Test
	public void capturesReachTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppDriver.installCaptureApps();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.startHouseholdResponse();
			app.type(0, "Ann");
			app.type(1, "34");
			app.goTo("Records", "A short video");
			ShadowActivity bridge = shadowOf(app.activity);

			// GPS: the form starts the capture; the fix is accurate enough (12 m, the form asks 50)
			app.gpsFix(-33.8688, 151.2093, 12);
			app.waitFor("#116");

			// photo: the camera writes the file named in EXTRA_OUTPUT
			app.takePhoto("#148");
			app.waitFor("[#150]");

			// audio: the recorder hands back the note's media store URI; video: the camera adds its
			// clip to the media store
			app.tap("#169");
			Uri note = Uri.parse("content://media/external/audio/media/7");
			shadowOf(context.getContentResolver()).registerInputStream(note, new ByteArrayInputStream(VOICE));
			bridge.receiveResult(bridge.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(note));
			app.tap("#165");
			File clip = File.createTempFile("clip", ".mp4");
			Files.write(clip.toPath(), CLIP);
			Media.s_videos.addRow(new Object[] { 8, System.currentTimeMillis(), clip.getPath() });
			bridge.receiveResult(bridge.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

			// barcode: the scanner activity reads a code and returns it
			app.tap("#171");
			Intent scan = bridge.getNextStartedActivityForResult().intent;
			ScanditActivity scanner = Robolectric.buildActivity(ScanditActivity.class, scan).setup().get();
			ViewGroup content = scanner.findViewById(android.R.id.content);
			((ScanditSDKAutoAdjustingBarcodePicker) content.getChildAt(0)).getOverlayView().barcodeRead("4006381333931", "EAN13");
			bridge.receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
			app.waitFor("4006381333931");

			app.tap("#147");
			app.waitFor("Thank you for your time");
			app.tap("#147");
			Hashtable<Integer, String> vars = app.uploadedVariables(1001);
			assertTrue(vars.get(14), vars.get(14).startsWith("-33.8688,151.2093,12.0,"));
			assertEquals("jpeg", vars.get(15));
			assertEquals("amr", vars.get(16));
			assertEquals("mp4", vars.get(17));
			assertEquals("4006381333931", vars.get(4));
			File files = new File(app.server.getDataDir(), "responses/1001/files");
			assertEquals((byte) 0xFF, Files.readAllBytes(new File(files, "15_1.jpeg").toPath())[0]);
			assertArrayEquals(VOICE, Files.readAllBytes(new File(files, "16_1.amr").toPath()));
			assertArrayEquals(CLIP, Files.readAllBytes(new File(files, "17_1.mp4").toPath()));
		} finally {
			app.stop();
		}
	}

	/** The device's media store as far as the capture apps use it: the scan, and the videos. */
	public static class Media extends AppDriver.MediaScan {
		static final MatrixCursor s_videos = new MatrixCursor(new String[] { "_id", "datetaken", "_data" });

		/** The recorder's notes. */
		public String getType(Uri uri) {
			return "audio/amr";
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return s_videos;
		}
	}
}
