/*
 * Handles an alarm broadcast by reading alarm name, reminder name, task id and notification text
 * from the intent extras. notifyUser opens its own client device, loads alarms through a
 * ClientAlarmManager whose context supplies only that device, looks up the alarm and marks it
 * notified, and always closes the device. If an alarm was found, it then posts a system
 * notification whose tap opens AndroidActivity with the alarm name, reminder name and task id. All
 * exceptions are logged rather than passed to the caller.
 */
package com.jaltalor.soda.client.micro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.AlarmReminder;
import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientAlarmManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.android.AndroidActivity;
import com.jaltalor.soda.client.android.AndroidClientDevice;

import de.belrovo.polish.util.Locale;

import java.io.IOException;

public final class MicroAlarmReceiver extends BroadcastReceiver {
	public static final String EXTRA_ALARM = "ALARM";
	public static final String EXTRA_REMINDER = "REMINDER";
	public static final String EXTRA_TASK = "TASK";
	public static final String EXTRA_NOTIFICATION_TITLE = "alarm.notification.action";
	public static final String EXTRA_NOTIFICATION_MESSAGE = "alarm.notification.message";
	public static final int ALARM_ID = 0;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("SODA", "Creating Android Alarm Receiver");

		// Defaults used when the intent carries no extras; taskid -1 is unlikely to match any
		// alarm.
		String alarmname = "";
		String alarmreminder = "";
		int taskid = -1;
		String taskTitle = "";
		String taskMessage = "";

		Bundle extras = intent.getExtras();
		if (extras != null) {
			alarmname = extras.getString(EXTRA_ALARM);
			alarmreminder = extras.getString(EXTRA_REMINDER);
			// Bundle.getInt returns 0 when the key is absent, not -1.
			taskid = extras.getInt(EXTRA_TASK);
			taskTitle = extras.getString(EXTRA_NOTIFICATION_TITLE);
			taskMessage = extras.getString(EXTRA_NOTIFICATION_MESSAGE);
		}
		try {
			notifyUser(context, alarmname, alarmreminder, taskid, taskTitle, taskMessage);
		}catch (Exception e){
			Log.e("SODA", "Error processing alarm event", e);
		}

		Log.d("SODA", "Leaving Alarm Receiver.");
	}

	public void notifyUser(final Context context, final String alarmName, String alarmReminder, final int taskID, String taskTitle, String taskMessage)
	         throws IOException {
		Alarm alarm = null;
		AlarmReminder reminder = null;

		// Opened before use and closed in the finally below on every path, including the early
		// returns.
		final AndroidClientDevice clientDevice = new AndroidClientDevice(null);
		try {
			clientDevice.open();
			// Only getClientDevice returns a real object; any alarm manager call that asks the
			// context for the engine, data source, GUI or other managers gets null.
			ClientAlarmManager alarmManager = new ClientAlarmManager(new ClientContext() {					
				@Override
				public ClientDevice getClientDevice() {
					return clientDevice;
				}
				
				@Override
				public ClientEngine getClientEngine() {
					return null;
				}

				@Override
				public ClientDataSource getClientDataSource() {
					return null;
				}

				@Override
				public MultiMediaManager getMultiMediaManager() {
					return null;
				}

				@Override
				public ClientSyncManager getSyncManager() {
					return null;
				}

				@Override
				public ClientGUI getClientGUI() {
					return null;
				}

				@Override
				public ClientAlarmManager getAlarmManager() {
					return null;
				}

				@Override
				public void quitApp() {
				}
			});
			alarmManager.loadAlarms();

			alarm = alarmManager.getAlarm(taskID, alarmName);
			// No notification is posted when the alarm is not found; the finally still closes the
			// device.
			if (alarm == null) {
				Log.e("SODA", "Error looking up alarm: " + alarmName + " TaskID: " + taskID);
				return;
			}

			// The reminder is optional; without a reminder name, alarmNotified receives a null
			// reminder.
			if (alarmReminder != null)
				reminder = alarmManager.getReminder(alarm, alarmReminder);
			alarmManager.alarmNotified(alarm, reminder);
		} catch (Exception e) {
			// Exceptions are logged, not rethrown; if the alarm was found, the notification step
			// still runs with whatever alarm and reminder were set.
			Log.e("SODA", "Exception caught in MicroAlarmReceiver: " + e.getMessage());
			// After an exception the notification still goes ahead if the alarm was already found,
			// using whatever reminder was set.
			if (alarm == null)
				return;
		} finally {
			clientDevice.close();
		}

		Log.d("SODA", "Notifying user of alarm.  " + alarmName + " " + alarmReminder + " " + taskID);

		// Looks up the raw resource "icon_dot_png" in the package named by the fixed prefix plus
		// the brand suffix; getIdentifier returns 0 when it is not found.
		int iconApplication = context.getResources().getIdentifier("icon_dot_png", "raw", "com.jaltalor.soda.client.micro" + BrandManager.getAndroidPackage());
		
		// Ticker text is the localized string at index 4, stamped with the current time.
		Notification notification = new Notification(iconApplication, Locale.get(4), System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, AndroidActivity.class);
		
		//Place task information in intent
		notificationIntent.putExtra(EXTRA_ALARM, alarm.getName());
		// An empty string stands in for a missing reminder, so the activity always receives a
		// non-null reminder extra.
		notificationIntent.putExtra(EXTRA_REMINDER, reminder==null?"":reminder.getName());
		notificationIntent.putExtra(EXTRA_TASK, alarm.getTaskID());
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with the latest alarm's details.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
		         PendingIntent.FLAG_UPDATE_CURRENT);

		// taskMessage is passed as the notification title and taskTitle as its text.
		notification.setLatestEventInfo(context, taskMessage, taskTitle, pendingIntent);
		notification.defaults = Notification.DEFAULT_ALL;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new alarm notification replace the previous one rather than
		// adding another.
		notificationManager.notify(ALARM_ID, notification);
	}

}
