package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The end form's script registers an alarm; at its time the alarm worker starts a response
 * for it, and at its reminder's time reminds on that open response; after a boot the app is
 * started again while alarms exist.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	@Test
	public void scriptAlarmStartsAResponseRemindsAndRestartsAfterBoot() throws Exception {
		AppDriver app = new AppDriver();
		try {
			Application application = RuntimeEnvironment.getApplication();
			AppDriver.setLocalTime(17 * 60 + 30);
			app.presetSettings().launch();
			app.loginAndSync();
			application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			app.idle();
			assertNull("no alarms: no start at boot", shadowOf(application).getNextStartedActivity());

			app.startHouseholdResponse();
			app.finishResponseAtEnd();
			assertNull(app.alarmResponse("Follow-up"));

			AppDriver.setLocalTime(18 * 60 + 5);
			app.waitFor("Your name");
			assertEquals("", app.alarmResponse("Follow-up").getAlarmReminder());

			AppDriver.setLocalTime(18 * 60 + 35);
			app.waitUntil(() -> "Second call".equals(app.alarmResponse("Follow-up").getAlarmReminder()));

			application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			app.idle();
			assertEquals(AndroidMidletActivity.class.getName(),
					shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		} finally {
			app.stop();
		}
	}
}
