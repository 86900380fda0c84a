package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A new response is started, saved, opened again from the survey home, and, when the
 * process ends with it open, reopened at the next start. The restart is the second method: its
 * other configuration gives it a sandbox of its own (fresh statics, as a new process has) and it
 * finds the storage the first method left.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResponsesTest {
	private static final String STORAGE = "soda.test.ResponsesTest.storage";

	@Test
	public void a_startSaveAndOpen() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.openSurvey("Household survey");
			app.tap("#195");
			String form = app.waitFor("Your age");
			assertTrue(form, form.contains("Your name\n<>\nYour age\n<>\n"));
			app.type(0, "Bob");
			app.type(1, "40");
			app.tap("#147");
			app.waitFor("Thank you, Bob");
			app.menu("#151");
			app.waitFor("#152");
			app.tap("#153");
			app.openSurvey("Household survey");
			app.tap("Bob");
			app.waitFor("Thank you, Bob");
			app.tap("#137");
			form = app.waitFor("Welcome");
			assertTrue(form, form.contains("<Bob>\nYour age\n<40>\n"));
			// the process ends here, with the response open
			File storage = Files.createTempDirectory("device").toFile();
			AppDriver.saveStorage(storage);
			System.setProperty(STORAGE, storage.getPath());
		} finally {
			app.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "com.jaltalor.soda")
	public void b_reopenAtStart() throws Exception {
		AppDriver app = new AppDriver();
		try {
			AppDriver.restoreStorage(new File(System.getProperty(STORAGE)));
			app.presetServerURL().launch();
			String form = app.waitFor("Welcome");
			assertTrue(form, form.contains("<Bob>\nYour age\n<40>\n"));
		} finally {
			app.stop();
		}
	}
}
