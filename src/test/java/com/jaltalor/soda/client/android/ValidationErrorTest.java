package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Error path: Next on a form with an answer out of range, or a required answer missing, shows
 * the validation message and the form stays, with what was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationErrorTest {
	@Test
	public void anInvalidFormStays() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");
			app.newResponse("Val", "130");
			app.tap("#147");
			// AGE's maximum is 120
			app.waitFor("#12 120");
			app.tap("#79");
			String form = app.waitFor("Welcome");
			assertTrue(form, form.contains("<Val>\nYour age\n<130>\n"));
			app.type(0, "");
			app.type(1, "40");
			app.tap("#147");
			// NAME is required
			app.waitFor("#355");
			app.tap("#79");
			form = app.waitFor("Welcome");
			assertTrue(form, form.contains("Your name\n<>\nYour age\n<40>\n"));
		} finally {
			app.stop();
		}
	}
}
