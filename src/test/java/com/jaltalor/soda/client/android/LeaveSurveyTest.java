package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Leaving a response of the household survey through Quit (save keeps it paused on the
 * device; the discard branch's save ends it as terminated and syncs it), with the quit password
 * the LOCK form sets; and reaching the end of the forms, which saves it complete and syncs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveSurveyTest {
	@Test
	public void savesSuspendsTerminatesAndCompletes() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");

			app.newResponse("Bob", "40");
			app.tap("#147");
			app.waitFor("Thank you, Bob");
			app.menu("#151");
			app.waitFor("#152");
			app.tap("#153");
			app.waitFor("== MicroFormTaskList");
			String home = app.openSurvey("Household survey");
			assertTrue(home, home.contains("#352\n \n1\n"));
			assertTrue(home, home.contains("[Bob]"));
			assertNull(app.findUploaded("name", "Bob"));

			// from LOCK on, Quit asks for its password; a wrong one is refused
			app.newResponse("Lee", "40");
			app.goTo("Quit password", "password 1234");
			app.menu("#151");
			app.waitFor("== MicroFormTextBox");
			app.type(0, "0000");
			app.tap("#79");
			app.waitFor("#190");
			app.tap("#79");
			app.waitFor("password 1234");
			app.menu("#151");
			app.waitFor("== MicroFormTextBox");
			app.type(0, "1234");
			app.tap("#79");
			app.waitFor("#152");
			app.tap("#154");
			app.waitFor("#160");
			app.tap("#161");
			app.waitFor("#349 1");
			app.uploaded("state", "4");
			app.tap("#79");

			app.openSurvey("Household survey");
			app.newResponse("Cam", "40");
			app.tap("#147");
			app.waitFor("Thank you, Cam");
			app.goTo("End", "Thank you for your time");
			app.tap("#147");
			app.waitFor("#349 1");
			assertEquals("2", app.uploaded("name", "Cam").getProperty("state"));
			app.tap("#79");
		} finally {
			app.stop();
		}
	}
}
