package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quota reached: the pilot survey (task 104) has a quota of one complete; completing a
 * response says the quota is full, and its survey home then offers no new response.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotaTest {
	@Test
	public void aCompleteFillsTheQuota() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			String home = app.openSurvey("Pilot survey");
			assertTrue(home, home.contains("#351\n \n0\n#353\n \n1\n"));
			app.newResponse("Pia", "40");
			app.tap("#147");
			app.waitFor("Thank you, Pia");
			app.goTo("End", "Thank you for your time");
			app.tap("#147");
			app.waitFor("#349 1");
			app.tap("#79");
			app.waitFor("#243");
			app.tap("#79");
			app.waitFor("== MicroFormTaskList");
			home = app.openSurvey("Pilot survey");
			assertTrue(home, home.contains("#351\n \n1\n#353\n \n0\n"));
			// no New response, neither as a button nor in the menu
			assertFalse(home, home.contains("[#195]"));
			app.uploaded("name", "Pia");
		} finally {
			app.stop();
		}
	}
}
