/*
 * Pausing with a registered alarm must lead to a scheduled wake-up, a notification, and a response
 * opened by tapping it. The clock is set before launch so that the household response's end form
 * registers the follow-up alarm while it is still ahead. The earliest scheduled alarm is checked,
 * the clock is moved past it, and it is fired. The notification's saved intent then drives
 * AndroidActivity, whose next started intent is handed back to the paused activity.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An alarm while paused: pausing with an alarm registered schedules a wake-up broadcast to
 * MicroAlarmReceiver, which posts a notification; its tap, through AndroidActivity, brings the app
 * back, which opens the alarm's response.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {
	@Test
	public void wakeUpNotifiesAndTapOpensTheAlarmsResponse() throws Exception {
		AppDriver app = new AppDriver();
		try {
			Application application = RuntimeEnvironment.getApplication();
			// At 17:30 the follow-up alarm at 18:00 is still ahead, so finishing the response
			// registers it without starting it.
			AppDriver.setLocalTime(17 * 60 + 30);
			app.presetSettings().launch();
			app.loginAndSync();
			app.startHouseholdResponse();
			app.finishResponseAtEnd();

			app.controller.pause();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm wakeUp = null;
			// Keeps the scheduled alarm with the smallest trigger time; the first one seen is
			// taken while wakeUp is still null.
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				if (wakeUp == null || a.getTriggerAtMs() < wakeUp.getTriggerAtMs()) {
					wakeUp = a;
				}
			}
			assertNotNull("a wake-up is scheduled", wakeUp);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(wakeUp.getTriggerAtMs());
			// Compares minutes of the day: 18 * 60 = 1080 means 18:00 in the zone setLocalTime
			// installed.
			assertEquals(18 * 60, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

			// At 18:05 the alarm is past its time when the broadcast arrives.
			AppDriver.setLocalTime(18 * 60 + 5);
			alarms.fireAlarm(wakeUp);
			app.idle();
			NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(notifications).getNotification(0);
			assertNotNull("the receiver posts a notification", notification);
			// The receiver only notifies; no response exists until the tap.
			assertNull(app.alarmResponse("Follow-up"));

			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			AndroidActivity trampoline = Robolectric.buildActivity(AndroidActivity.class, tap).setup().get();
			// The trampoline's started intent reaches the existing activity as a new intent, and
			// resuming it brings the app back.
			app.controller.newIntent(shadowOf(trampoline).getNextStartedActivity()).resume();
			app.waitFor("Your name");
			assertNotNull(app.alarmResponse("Follow-up"));
			assertNull("the notification is gone", shadowOf(notifications).getNotification(0));
		} finally {
			app.stop();
		}
	}
}
