/*
 * Runs the app under Robolectric through AppDriver to redeem survey codes with no login. Three
 * refused codes are each typed, shown and dismissed back to the invite form. An accepted code then
 * opens its first question, and the device's account and task are checked both on the device and
 * in the server's users file.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Survey code: without a login the device gets an anonymous user; an expired, unknown or
 * used-up code shows its error; a valid one is redeemed, synced and its survey starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyCodeTest {
	private final AppDriver app;

	public SurveyCodeTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stop() {
		app.stop();
	}

	private void redeem(String code) {
		app.type(0, code);
		app.tap("#55");
	}

	@Test
	public void codesShowTheirErrorsThenAValidOneStartsTheSurvey() throws Exception {
		app.presetSettings().launch();
		app.waitFor("#56");
		app.tap("#56");
		app.waitFor("== MicroFormTaskInvite");

		// Each pair is a code and the text its refusal must show; dismissing it returns to the
		// invite form, so the next code goes into the same first field.
		String[][] refused = { { "old2020", "#24" }, { "nosuch", "#26" }, { "full1", "#27" } };
		for (String[] code : refused) {
			redeem(code[0]);
			app.waitFor(code[1]);
			app.tap("#79");
			app.waitFor("== MicroFormTaskInvite");
		}

		redeem("survey1");
		app.waitFor("#347");
		app.tap("#79");
		assertTrue(app.waitFor("== MicroFormQuestion").contains("Welcome to the sample survey."));

		Properties users = app.serverProperties("users.properties");
		String anon = app.midlet().getClientDevice().getUsername();
		assertTrue(app.midlet().getClientDevice().isAnonUser());
		assertEquals("true", users.getProperty(anon + ".anon"));
		assertEquals("105", users.getProperty(anon + ".tasks"));
		assertEquals("Street survey", app.midlet().getClientDevice().getTasks().getTask(105).getName());
	}
}
