/*
 * Times the first launch with only the server URL preset and follows each screen in order through
 * AppDriver. It then opens the device store to check what the language and licence steps saved.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start goes from the launcher through the splash, language list and licence to home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsSplashLanguagesLicenceThenHome() throws Exception {
		AppDriver app = new AppDriver();
		try {
			long launched = System.currentTimeMillis();
			app.presetServerURL().launch();
			app.waitFor("== MicroFormSplash");
			app.waitFor("== MicroFormLanguage");
			// The gap is measured from before launch, so it covers the splash plus the time to
			// reach the language list.
			assertTrue("splash shown for at least 2 s", System.currentTimeMillis() - launched >= 2000);
			app.tap("English");
			app.waitFor("== MicroFormLicense");
			app.tap("#57");
			String home = app.waitFor("== MicroFormTaskList");
			assertTrue(home, home.contains("[#238]"));

			AndroidClientDevice device = app.openDevice();
			assertEquals("eng", device.getApplicationLang());
			assertTrue(device.hasAcceptedLicense());
			device.close();
		} finally {
			app.stop();
		}
	}
}
