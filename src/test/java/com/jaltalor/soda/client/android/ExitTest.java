/*
 * Opens the home menu entry and polls until Robolectric's shadow reports that the activity's task
 * moved to the back.
 */
package com.jaltalor.soda.client.android;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exit in the home menu puts the app in the background. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void exitLeavesTheApp() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.waitFor("== MicroFormTaskList");
			app.menu("#81");
			app.waitUntil(() -> shadowOf(app.activity).isTaskMovedToBack());
		} finally {
			app.stop();
		}
	}
}
