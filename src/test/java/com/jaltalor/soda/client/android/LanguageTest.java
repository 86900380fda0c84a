/*
 * Drives the app through AppDriver from the preset launch into MicroFormSettings and through its
 * language entry to French, then checks both the live Locale and the stored choice.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.belrovo.polish.util.Locale;

/** Settings → Language loads the picked language's file and keeps the choice. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@Test
	public void languagePickedInSettingsIsLoadedAndKept() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.waitFor("[#238]");
			app.tap("#238");
			app.waitFor("== MicroFormSettings");
			app.tap("#287");
			app.waitFor("French");
			app.tap("French");
			app.waitFor("[#287]");
			assertEquals("fre", Locale.LANGUAGE);

			// A separately opened device store shows that the choice was written and not only held
			// in memory; it is closed before stop.
			AndroidClientDevice device = app.openDevice();
			assertEquals("fre", device.getApplicationLang());
			device.close();
		} finally {
			app.stop();
		}
	}
}
