package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.ClientUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in: new credentials are tested and synced; wrong ones show the login error and the
 * old ones come back; another user wipes the old user's project files and alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final AppDriver app;

	public LoginTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void loginSyncsWrongPasswordRevertsNewUserWipes() throws Exception {
		app.presetSettings().launch();
		app.loginAndSync();
		assertTrue(app.screen().contains("Household survey"));
		AndroidMidlet context = app.midlet();
		assertFalse(context.getClientDataSource().getProjectFiles().isEmpty());
		// an alarm as the survey's THANKS form registers it, due in 12 hours
		int due = (ClientUtils.minuteOfDay() + 720) % 1440;
		context.getAlarmManager().registerAlarm(new Alarm(101, "Follow-up", due, 60, "Follow-up"));

		// wrong password: the server refuses it (401), the login error shows, the old login is back
		app.login("interviewer", "wrong");
		app.waitFor("#21");
		app.tap("#79");
		app.waitFor("== MicroFormLogin");
		assertEquals("interviewer", context.getClientDevice().getUsername());
		assertEquals("secret", context.getClientDevice().getPassword());
		assertNotNull(context.getAlarmManager().getAlarm(101, "Follow-up"));

		// another user: the old user's project files and alarms are gone, and so are the tasks
		app.type(0, "supervisor");
		app.type(1, "boss");
		app.tap("#78");
		String home = app.waitFor("#250");
		assertFalse(home.contains("Household survey"));
		assertEquals("supervisor", context.getClientDevice().getUsername());
		assertTrue(context.getClientDataSource().getProjectFiles().isEmpty());
		assertNull(context.getAlarmManager().getAlarm(101, "Follow-up"));
	}
}
