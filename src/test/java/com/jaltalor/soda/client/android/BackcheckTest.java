/*
 * Drives the app in Robolectric to the backcheck task's sample response, opens its photo message
 * and download, then taps the recording and checks the started view intent. One driver serves the
 * whole run and is stopped in the finally block even when an assertion fails.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The backcheck task's open response (from the server's sample) shows the interviewer's
 * photo, downloaded on request, and downloads its recording for playing.
 */
@RunWith(RobolectricTestRunner.class)
public class BackcheckTest {
	@Test
	public void capturedPhotoAndRecordingAreDownloadedAndShown() throws Exception {
		AppDriver.installCaptureApps();
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.tap("Backcheck");
			app.waitFor("Household 17");
			app.tap("Household 17");
			app.waitFor("<Ann Smith>");
			app.goTo("Records", "#182");

			app.tap("#182");
			// The message screen must match this text exactly, so any extra line fails the test.
			assertEquals("== MicroFormMessage\nimage\n[#79]\n", app.waitFor("MicroFormMessage"));
			app.tap("#79");

			app.waitFor("#132");
			app.tap("#132");
			app.waitFor("[#136]");
			app.tap("#136");
			// The activity's shadow records the started intent instead of launching it, so its
			// action, type and file can be inspected.
			Intent play = shadowOf(app.activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertTrue(play.getType(), play.getType().startsWith("audio/"));
			// Comparing bytes shows that the played file is the server's recording, not just any
			// file with an audio type.
			assertArrayEquals(Files.readAllBytes(new File(app.server.getDataDir(), "responses/1/files/16_1.wav").toPath()),
					Files.readAllBytes(new File(play.getData().getPath()).toPath()));
		} finally {
			app.stop();
		}
	}
}
