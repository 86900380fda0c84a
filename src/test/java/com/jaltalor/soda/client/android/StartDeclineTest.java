/*
 * Launches with only the server URL preset and picks English. It then taps decline on
 * MicroFormLicense while a replaced SecurityManager turns System.exit into a SecurityException
 * that records the status. The previous manager is put back right after the tap and again in
 * finally.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Declining the licence on the first start quits the app; home is never shown. */
@RunWith(RobolectricTestRunner.class)
public class StartDeclineTest {
	@Test
	public void decliningTheLicenceQuits() throws Exception {
		AppDriver app = new AppDriver();
		// Starts at -1, so a status of 0 can only come from checkExit.
		final int[] exitStatus = { -1 };
		SecurityManager before = System.getSecurityManager();
		try {
			app.presetServerURL().launch();
			app.waitFor("== MicroFormLanguage");
			app.tap("English");
			app.waitFor("== MicroFormLicense");
			// the app ends the process: the test keeps its JVM and records the status
			System.setSecurityManager(new SecurityManager() {
				// Allowing every other permission keeps the rest of the test running under this
				// manager.
				public void checkPermission(Permission perm) {
				}

				public void checkExit(int status) {
					exitStatus[0] = status;
					throw new SecurityException("exit " + status);
				}
			});
			try {
				app.tap("#58");
				fail("Decline did not quit");
			} catch (SecurityException expected) {
			}
			System.setSecurityManager(before);
			assertEquals(0, exitStatus[0]);
			app.waitUntil(() -> shadowOf(app.activity).isTaskMovedToBack());
			assertFalse(app.screen().contains("MicroFormTaskList"));

			AndroidClientDevice device = app.openDevice();
			assertFalse(device.hasAcceptedLicense());
			device.close();
		} finally {
			System.setSecurityManager(before);
			app.stop();
		}
	}
}
