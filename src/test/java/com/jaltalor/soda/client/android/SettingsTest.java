/*
 * Walks the settings screen through AppDriver: it opens the sync log, saves a changed URL, then
 * runs the purge from the menu and confirms it. Each result is checked by opening the device store
 * directly, and every check closes the store again.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings keeps the server URL and auto-sync, shows the sync log, and purges all data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsSaveShowSyncLogAndPurge() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			assertTrue(app.loginAndSync().contains("Household survey"));
			app.tap("#238");
			app.waitFor("== MicroFormSettings");
			app.tap("#225");
			app.waitFor("Sync started at");
			app.tap("#79");
			app.waitFor("== MicroFormSettings");

			// Appending /other gives a URL that differs from the preset one, so a stored match
			// shows that the save took effect.
			String url = app.serverURL() + "/other";
			app.type(0, url);
			app.tap("#218");
			app.tap("#79");
			app.waitFor("== MicroFormTaskList");
			AndroidClientDevice device = app.openDevice();
			assertEquals(url, device.getServiceURL());
			assertEquals(0, device.getAutoSync());
			device.close();

			app.tap("#238");
			app.waitFor("== MicroFormSettings");
			app.menu("#221");
			app.waitFor("#103");
			app.tap("#285");
			// the purge runs in the background: it is done when the stores hold only the kept settings
			app.waitUntil(() -> {
				try {
					AndroidClientDevice d = app.openDevice();
					boolean purged = d.getTasks().getNumTasks() == 0 && d.getUsername() == null
							&& url.equals(d.getServiceURL()) && d.getAutoSync() == 0 && d.hasAcceptedLicense()
							&& "eng".equals(d.getApplicationLang());
					d.close();
					return purged;
				} catch (Exception e) {
					// Any exception while opening or reading the store counts as not purged yet,
					// so the wait goes on.
					return false;
				}
			});
			app.waitFor("== MicroFormSettings");
			app.tap("#71");
			String home = app.waitFor("== MicroFormTaskList");
			// After the purge, home no longer lists the survey that the earlier sync brought.
			assertFalse(home, home.contains("Household survey"));
		} finally {
			app.stop();
		}
	}
}
