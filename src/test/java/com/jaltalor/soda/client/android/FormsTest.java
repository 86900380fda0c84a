package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Next and Back, the forms' OnEnter and OnExit scripts with their actions, text piping
 * and the Go to selector, on the household survey. The sample's Route form (END group) runs the
 * action its answer names on exit: 1 NEXTGROUP, 2 BACK, 3 SUSPEND, 4 DISQUALIFY, 5 DISCARD.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
	@Test
	public void navigatesByButtonsScriptsAndSelector() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");

			// DISQUALIFY saves the response as disqualified and syncs it
			app.newResponse("Dee", "40");
			app.goTo("Route", "Where next?");
			app.type(0, "4");
			app.tap("#147");
			app.waitFor("#349 1");
			app.tap("#79");
			app.waitFor("== MicroFormTaskList");
			app.uploaded("state", "3");

			// SUSPEND keeps it open on the device, listed on the survey home, not sent
			app.openSurvey("Household survey");
			app.newResponse("Sue", "40");
			app.goTo("Route", "Where next?");
			app.type(0, "3");
			app.tap("#147");
			app.waitFor("== MicroFormTaskList");
			String home = app.openSurvey("Household survey");
			assertTrue(home, home.contains("#352\n \n1\n"));
			assertNull(app.findUploaded("state", "1"));

			// DISCARD drops it
			app.newResponse("Dan", "40");
			app.goTo("Route", "Where next?");
			app.type(0, "5");
			app.tap("#147");
			app.waitFor("== MicroFormTaskList");
			home = app.openSurvey("Household survey");
			assertTrue(home, home.contains("#351\n \n0\n"));
			assertTrue(home, home.contains("#352\n \n1\n"));

			// INTRO's OnExit reloads the form when the name is too short
			app.newResponse("A", "40");
			app.tap("#147");
			app.waitFor("two letters or more");
			app.tap("#79");
			String form = app.waitFor("Welcome");
			assertTrue(form, form.contains("<A>"));
			// piping: the name shows in AREA's texts; Back returns, Next again
			app.type(0, "Alice");
			app.tap("#147");
			form = app.waitFor("Thank you, Alice. Now");
			assertTrue(form, form.contains("How satisfied are you with your area, Alice?"));
			app.tap("#137");
			app.waitFor("Welcome");
			// under 18: INTRO's OnExit goes to THANKS
			app.type(1, "15");
			app.tap("#147");
			app.waitFor("adults only");
			app.tap("#79");
			app.waitFor("Thank you for your time");

			// the selector lists the forms by group, filtered by the search
			app.tap("#140");
			String selector = app.waitFor("== MicroFormSelector");
			assertTrue(selector, selector.contains("Interview\n[Introduction]\n[Your area]\n"));
			app.type(0, "rou");
			app.tap("#45");
			selector = app.screen();
			assertTrue(selector, selector.contains("Closing\n[Route]\n"));
			assertFalse(selector, selector.contains("[Introduction]"));
			app.tap("Route");
			app.waitFor("Where next?");
			// NEXTGROUP: the first form of the next group
			app.type(0, "1");
			app.tap("#147");
			app.waitFor("News from the server");
			app.tap("#137");
			app.waitFor("Where next?");
			// BACK: the form before Route
			app.type(0, "2");
			app.tap("#147");
			app.waitFor("Thank you for your time");
		} finally {
			app.stop();
		}
	}
}
