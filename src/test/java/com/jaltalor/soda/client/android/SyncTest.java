package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.ClientDevice;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sync from home: the device certificate, the task list, the project's components and
 * files, the server's open backcheck response and the message come down; a completed response
 * goes up with its variables and its photo in the sync after its save, which downloads nothing
 * again; the confirmation counts each.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final AppDriver app;

	public SyncTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void syncDownloadsEverythingAndUploadsAResponseWithItsPhoto() throws Exception {
		app.presetSettings().presetLogin("interviewer", "secret").launch();
		app.waitFor("#242");
		app.tap("#242");
		String counts = app.waitFor("#347");
		assertTrue(counts.contains("#348 3")); // the project of each of the three tasks
		assertTrue(counts.contains("#345 1")); // the backcheck task's open response
		app.tap("#79");
		String home = app.waitFor("Household survey");
		assertTrue(home.contains("Pilot survey") && home.contains("Backcheck") && home.contains("[#7 1]"));

		ClientDevice device = app.midlet().getClientDevice();
		Properties certificates = app.serverProperties("certificates.properties");
		assertNotNull(certificates.getProperty(device.getDeviceCertificate()));
		assertEquals(3, device.getProjectComponents().size()); // user interface, categories, variables
		assertEquals(4, app.midlet().getClientDataSource().getProjectFiles().size()); // files and logo
		assertEquals(1, device.getMessagesInbox().getNumMessages());

		// a response with a photo
		AppDriver.installCaptureApps();
		app.startResponse("Household survey");
		app.type(0, "Ann");
		app.type(1, "34");
		app.goTo("Records", "A photo of the street");
		app.takePhoto("#148");
		app.waitFor("#150");
		app.tap("#147");
		app.waitFor("Thank you for your time");
		// the end of the forms saves the response complete, and the sync after the save uploads it
		app.tap("#147");
		counts = app.waitFor("#347");
		assertTrue(counts.contains("#349 1"));
		assertFalse(counts.contains("#345"));
		Properties uploaded = app.serverProperties("responses/1001/response.properties");
		assertEquals("101", uploaded.getProperty("task"));
		assertEquals("2", uploaded.getProperty("state"));
		Hashtable<Integer, String> vars = app.uploadedVariables(1001);
		assertEquals("Ann", vars.get(3));
		assertEquals("34", vars.get(1));
		assertTrue(new File(app.server.getDataDir(), "responses/1001/files/15_1." + vars.get(15)).length() > 0);
	}
}
