/*
 * Launches the app with preset settings and takes the demo path from the home screen. It checks
 * that the sample survey's welcome question shows and that the device holds demo task 102.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Demo survey: Demo on the home screen redeems the platform's code and starts its survey. */
@RunWith(RobolectricTestRunner.class)
public class DemoSurveyTest {
	private final AppDriver app;

	public DemoSurveyTest() throws Exception {
		app = new AppDriver();
	}

	/**
	 * JUnit builds a new instance for each test, so each test gets its own driver, stopped here
	 * even if the test fails.
	 */
	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void demoStartsTheDemoSurvey() throws Exception {
		app.presetSettings().launch();
		app.waitFor("#234");
		app.tap("#234");
		app.waitFor("#347");
		app.tap("#79");
		assertTrue(app.waitFor("== MicroFormQuestion").contains("Welcome to the sample survey."));
		assertEquals(102, app.midlet().getMicroClientDevice().getDemoTaskID());
	}
}
