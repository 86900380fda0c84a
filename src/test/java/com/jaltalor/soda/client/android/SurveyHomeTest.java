package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The survey home of the household survey: project details, the list of saved responses
 * with its search, the list settings (states, sort order, remove commands), Remove all and
 * Remove survey.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyHomeTest {
	@Test
	public void listsSearchesSortsAndRemoves() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			String home = app.openSurvey("Household survey");
			// revision 1, no completes, no quota, nothing paused, no list
			assertTrue(home, home.contains("#350\n \n1\n#351\n \n0\n#353\n \n#246\n#352\n \n0\n"));
			assertFalse(home, home.contains("[#199]"));

			for (String name : new String[] { "Bob", "Ann" }) {
				app.newResponse(name, "40");
				app.tap("#147");
				app.waitFor("Thank you, " + name);
				app.menu("#151");
				app.waitFor("#152");
				app.tap("#153");
				app.openSurvey("Household survey");
			}
			home = app.screen();
			assertTrue(home, home.contains("#352\n \n2\n"));
			assertTrue(home, home.indexOf("[Bob]") < home.indexOf("[Ann]"));

			app.type(0, " AN ");
			app.tap("#199");
			assertTrue(app.screen().contains("[Ann]"));
			assertFalse(app.screen().contains("[Bob]"));

			// hide open responses, sort by name, offer both remove commands
			app.menu("#210");
			app.waitFor("== MicroFormResponseListSettings");
			app.tap("#209");
			app.tap("#206");
			app.tap("#202");
			app.tap("#201");
			app.menu("#82");
			home = app.waitFor("== MicroFormTaskResponseList");
			assertFalse(home, home.contains("[Ann]"));
			assertTrue(home, home.contains("menu: [#195] [#211] [#210] [#197] [#70]"));
			app.menu("#210");
			app.waitFor("[ ] #209");
			app.tap("#209");
			app.menu("#82");
			home = app.waitFor("[Bob]");
			assertTrue(home, home.indexOf("[Ann]") < home.indexOf("[Bob]"));

			// a survey with responses on the device is not removed
			app.menu("#211");
			app.waitFor("#212");
			app.tap("#79");

			app.menu("#197");
			app.waitFor("#198");
			app.tap("#285");
			app.waitFor("#349 2");
			app.tap("#79");
			home = app.waitFor("== MicroFormTaskResponseList");
			assertFalse(home, home.contains("[Ann]") || home.contains("[Bob]"));
			assertEquals("2", app.uploaded("name", "Ann").getProperty("state"));
			assertEquals("2", app.uploaded("name", "Bob").getProperty("state"));

			app.menu("#211");
			app.waitFor("#213");
			app.tap("#285");
			// the sync that cancels the task has nothing to report
			app.waitForEngine();
			home = app.waitFor("== MicroFormTaskList");
			assertFalse(home, home.contains("Household survey"));
			assertEquals("6", app.serverProperties("users.properties").getProperty("interviewer.cancelled.101"));
		} finally {
			app.stop();
		}
	}
}
