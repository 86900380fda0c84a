package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jaltalor.soda.client.android.AppDriver;

/**
 * The next alarm or reminder time and name that ClientAlarmManager gives (as the scripts'
 * NEXTALARMTIME and NEXTALARMNAME show them) for alarms of task 101 registered in the running app:
 * later today, reminders at the alarm's minute plus their delay, tomorrow once today's has expired
 * or has had all its reminders, or when it starts then; an alarm past its end is dropped. The clock
 * reads 09:00 local time (AppDriver), so every alarm falls on the day the test expects.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTimesTest {
	@Test
	public void nextAlarmAndReminderTimes() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.waitFor("== MicroFormTaskList");
			ClientAlarmManager alarms = app.midlet().getAlarmManager();
			// the worker would deliver them meanwhile
			alarms.stop();
			File indicator = app.midlet().getMidletBridge().getFileStreamPath(ClientAlarmManager.INDICATOR_FILE);
			int now = ClientUtils.minuteOfDay();

			// this morning's alarm has expired: it is acknowledged and comes again tomorrow; an alarm
			// that ended today is dropped
			alarms.registerAlarm(new Alarm(101, "Morning", now - 120, 60, "Morning"));
			alarms.registerAlarm(new Alarm(101, "Ended", new Date(), new Date(), now - 180, 60, "Ended"));
			assertEquals(at(1, now - 120), alarms.getNextAlarmTime());
			assertEquals("Morning", alarms.getNextAlarmName());
			assertTrue(ClientUtils.isToday(alarms.getAlarm(101, "Morning").getLastAcknowledged()));
			assertNull(alarms.getAlarm(101, "Ended"));

			// this evening's alarm comes first, then its reminders at its minute plus their delays
			Alarm evening = new Alarm(101, "Evening", now + 60, 90, "Evening");
			alarms.registerAlarm(evening);
			alarms.registerAlarmReminder(evening, new AlarmReminder("Soon", 15));
			alarms.registerAlarmReminder(evening, new AlarmReminder("Later", 30));
			assertEquals(at(0, now + 60), alarms.getNextAlarmTime());
			assertEquals("Evening", alarms.getNextAlarmName());
			assertTrue(indicator.exists());
			alarms.alarmNotified(evening, null);
			assertEquals(at(0, now + 75), alarms.getNextAlarmTime());
			assertEquals("Soon", alarms.getNextAlarmName());
			alarms.alarmNotified(evening, alarms.getReminder(evening, "Soon"));
			// as stored on the device
			alarms.loadAlarms();
			evening = alarms.getAlarm(101, "Evening");
			assertEquals(at(0, now + 90), alarms.getNextAlarmTime());
			assertEquals("Later", alarms.getNextAlarmName());

			// with all its reminders given, it comes again tomorrow
			alarms.alarmNotified(evening, alarms.getReminder(evening, "Later"));
			alarms.unregisterAlarm(alarms.getAlarm(101, "Morning"));
			assertEquals(at(1, now + 60), alarms.getNextAlarmTime());
			assertEquals("Evening", alarms.getNextAlarmName());
			// an earlier alarm that starts tomorrow is not due today
			long day = ClientAlarmManager.ONE_DAY_IN_MILLIS;
			alarms.registerAlarm(new Alarm(101, "Starts", new Date(System.currentTimeMillis() + day),
					new Date(System.currentTimeMillis() + 5 * day), now + 30, 60, "Starts"));
			assertEquals(at(1, now + 30), alarms.getNextAlarmTime());
			assertEquals("Starts", alarms.getNextAlarmName());

			alarms.unregisterAllAlarms();
			assertEquals("", alarms.getNextAlarmTime());
			assertFalse(indicator.exists());
		} finally {
			app.stop();
		}
	}

	/** The time getNextAlarmTime gives for minute of day minute, days from today. */
	private static String at(int days, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, minute / 60);
		c.set(Calendar.MINUTE, minute % 60);
		c.set(Calendar.SECOND, 0);
		return c.getTime().toString();
	}
}
