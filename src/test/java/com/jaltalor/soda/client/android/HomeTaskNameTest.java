package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home cuts a "test" prefix and the character after it from a task's name. A name that is just
 * that word leaves a row without a name, which shows its Start command, and the rest of the list
 * is built as usual.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTaskNameTest {
	@Test
	public void aTaskNamedJustTestIsListed() throws Exception {
		AppDriver app = new AppDriver();
		try {
			File task = new File(app.server.getDataDir(), "tasks/104.properties");
			String text = new String(Files.readAllBytes(task.toPath()), StandardCharsets.UTF_8);
			Files.write(task.toPath(), text.replace("name=Pilot survey", "name=TEST").getBytes(StandardCharsets.UTF_8));
			app.presetSettings().launch();
			String home = app.loginAndSync();
			assertTrue(home, home.contains("#249\n[#80]\n#233\n[Backcheck]\n"));
		} finally {
			app.stop();
		}
	}
}
