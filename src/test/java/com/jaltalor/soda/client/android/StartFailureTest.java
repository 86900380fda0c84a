package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A start whose settings store cannot be opened says it failed to start, and OK quits. */
@RunWith(RobolectricTestRunner.class)
public class StartFailureTest {
	@Test
	public void failedStartShowsMessageAndQuits() throws Exception {
		AppDriver app = new AppDriver();
		try {
			// a plain file where the settings store's folder belongs
			File rms = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms");
			rms.mkdirs();
			new File(rms, "SODA-SETTINGS").createNewFile();
			app.launch();
			app.waitFor("failed to start");
			app.tap("#79");
			app.waitUntil(() -> shadowOf(app.activity).isTaskMovedToBack());
		} finally {
			app.stop();
		}
	}
}
