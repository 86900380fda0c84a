package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home lists the tasks in their groups (respond, test, backcheck), a row for unread
 * messages and one each for unsent responses and messages, then the Sync, Messages, Survey code,
 * Login, Demo and Settings rows, and Exit in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void homeShowsTaskGroupsAndRows() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			String rows = "#241\n[Household survey]\n#249\n[Pilot survey]\n#233\n[Backcheck]\n"
					+ "[#242]\n[#90]\n[#56]\n[#78]\n[#234]\n[#238]\nmenu: [#81]\n";
			String home = app.loginAndSync();
			assertTrue(home, home.contains("image\n[#7 1]\n" + rows));

			// offline from here, so a discarded response and a new message stay unsent
			app.server.stop();
			app.startHouseholdResponse();
			app.menu("#151");
			app.waitFor("#154");
			app.tap("#154");
			app.waitFor("#161");
			app.tap("#161");
			app.waitFor("== MicroFormTaskList");
			app.tap("#90");
			app.waitFor("[#92]");
			app.tap("#92");
			app.waitFor("[#97]");
			app.type(0, "supervisor");
			app.type(1, "Visit");
			app.type(2, "Done");
			app.tap("#97");
			app.waitFor("#22");
			app.tap("#79");
			app.waitFor("[#71]");
			app.tap("#71");
			app.waitFor("[#76]");
			app.tap("#76");
			home = app.waitFor("== MicroFormTaskList");
			assertTrue(home, home.contains("image\n[#8 1]\n[#8 1]\n[#7 1]\n" + rows));
		} finally {
			app.stop();
		}
	}
}
