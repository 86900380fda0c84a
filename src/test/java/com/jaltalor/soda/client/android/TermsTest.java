/*
 * Opens settings from the home screen, follows the terms control, checks the downloaded text is on
 * the licence form, and confirms the form goes back to settings.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → View terms shows the licence terms downloaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
	@Test
	public void viewTermsShowsTheServersLicence() throws Exception {
		AppDriver app = new AppDriver();
		// The driver is stopped in finally so a failed wait or assertion still releases it.
		try {
			app.presetSettings().launch();
			app.waitFor("[#238]");
			app.tap("#238");
			app.waitFor("== MicroFormSettings");
			app.tap("#60");
			String terms = app.waitFor("Terms of use of the sample survey service");
			assertTrue(terms, terms.startsWith("== MicroFormLicense"));
			app.tap("#285");
			app.waitFor("== MicroFormSettings");
		} finally {
			app.stop();
		}
	}
}
