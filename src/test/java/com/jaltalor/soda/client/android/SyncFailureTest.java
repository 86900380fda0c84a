package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.ClientDevice;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sync that fails halfway: the server refuses one project file (404), so the
 * project fails while the rest of the sync goes on; the warning shows the counts and opens the
 * sync log; no task of the failed project is kept. The next sync, with the file back, completes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFailureTest {
	private final AppDriver app;

	public SyncFailureTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aRefusedProjectFileFailsTheProjectShowsTheLogAndTheNextSyncMendsIt() throws Exception {
		File chime = new File(app.server.getDataDir(), "projects/1/files/chime.wav");
		File aside = new File(app.server.getDataDir(), "chime.wav");
		assertTrue(chime.renameTo(aside));
		app.presetSettings().presetLogin("interviewer", "secret").launch();
		app.waitFor("#242");
		app.tap("#242");

		String warning = app.waitFor("#341");
		assertTrue(warning.contains("#343 3")); // the project, once for each task
		assertTrue(warning.contains("#345 1") && warning.contains("#342"));
		app.tap("#225");
		String log = app.waitFor("== MicroFormCommLog");
		assertTrue(log.contains("failed to download"));
		app.tap("#79");

		String home = app.waitFor("#242");
		assertFalse(home.contains("Household survey"));
		ClientDevice device = app.midlet().getClientDevice();
		assertEquals(0, device.getTasks().getNumTasks());
		assertEquals(0, device.getProjectComponents().size());
		assertEquals(0, app.midlet().getClientDataSource().getProjectFiles().size());
		assertEquals(1, device.getMessagesInbox().getNumMessages()); // the sync went on after the project

		assertTrue(aside.renameTo(chime));
		app.tap("#242");
		assertTrue(app.waitFor("#347").contains("#348 3"));
		app.tap("#79");
		assertTrue(app.waitFor("#242").contains("Household survey"));
		assertEquals(3, device.getProjectComponents().size());
		assertEquals(4, app.midlet().getClientDataSource().getProjectFiles().size());
	}
}
