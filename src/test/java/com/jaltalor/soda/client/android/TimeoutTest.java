package com.jaltalor.soda.client.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A response timeout set by script. The sample's TIMEOUT form goes to THANKS after 5 s
 * without answers; its Idle form saves the response as terminated (and syncs it) after 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {
	@Test
	public void goesToTheTimeoutFormThenSaves() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");
			app.newResponse("Tim", "40");
			app.goTo("Timeout", "after five seconds");
			app.waitFor("Thank you for your time");
			app.goTo("Idle", "saved as terminated");
			app.uploaded("state", "4");
		} finally {
			app.stop();
		}
	}
}
