package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Error path: a response discarded through the quit dialogs is gone from the device and never
 * reaches the server, not even with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscardedResponseTest {
	@Test
	public void aDiscardedResponseIsGone() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");
			app.newResponse("Zed", "40");
			app.tap("#147");
			app.waitFor("Thank you, Zed");
			app.menu("#151");
			app.waitFor("#152");
			app.tap("#154");
			app.waitFor("#160");
			app.tap("#155");
			app.waitFor("#156");
			app.tap("#159");
			app.waitFor("== MicroFormTaskList");
			String home = app.openSurvey("Household survey");
			assertTrue(home, home.contains("#351\n \n0\n"));
			assertTrue(home, home.contains("#352\n \n0\n"));
			assertFalse(home, home.contains("Zed"));
			app.back();
			app.waitFor("[#242]");
			app.tap("#242");
			// a sync with nothing to upload or download ends with no confirmation
			app.waitForEngine();
			app.waitFor("== MicroFormTaskList");
			assertNull(app.findUploaded("name", "Zed"));
		} finally {
			app.stop();
		}
	}
}
