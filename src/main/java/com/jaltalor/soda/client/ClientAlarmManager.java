/*
 * Keeps a list of alarms, each tied to a task id and a minute of the day and carrying reminders at
 * minute delays, and stores the whole list as one device setting through serialize and
 * deserialize. start() loads the list and starts a worker thread that checks about once a second.
 * Each check picks the earliest pending alarm and queues expiry or delivery events to the client
 * engine; those handlers then report back through alarmDelivered, alarmNotified and
 * alarmAcknowledged. The same list answers the UI's next alarm name and time queries and drives
 * Android AlarmManager wake-ups. Most access to the list is inside synchronized(this), and most
 * changes are written back at once.
 */
package com.jaltalor.soda.client;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroAlarmReceiver;
import com.jaltalor.soda.client.micro.MicroCalendar;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;

import de.belrovo.polish.util.Locale;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class ClientAlarmManager extends ClientContextAware implements
		Runnable, BinarySerializable {
	/**
	 * Marker file in the app's private storage: setHaveAlarmsIndicator creates it when a
	 * next-alarm lookup finds an alarm and deletes it when the lookup finds none.
	 */
	public static final String INDICATOR_FILE = "HAVEALARMS";
	/**
	 * Setting key for the whole alarm list; writeSetting and readSetting are given this object, so
	 * serialize and deserialize handle every alarm in one record.
	 */
	public static final String SETTING_ALARMS = "AlarmManager.Alarms";
	
	/**
	 * First request code for PendingIntent.getBroadcast. Each intent takes the next value, so with
	 * FLAG_UPDATE_CURRENT no wake-up overwrites the extras of another.
	 */
	public final static int REQUEST_COUNTER_DEFAULT = 10;
	/**
	 * Upper bound on days scanned forward by getNextAlarm(), getNextAlarmName, getNextAlarmTime
	 * and scheduleWakeup when nothing is found for the current day.
	 */
	public final static int DAYS_IN_FUTURE_TO_CHECK = 30;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, the repeat interval passed to setRepeating so each wake-up
	 * recurs daily.
	 */
	public final static long ONE_DAY_IN_MILLIS = 86400000L;
	
	/**
	 * Worker sleep in milliseconds between checks, so the loop runs about once a second.
	 */
	public final static int ALARM_INTERVAL = 1000;

	/**
	 * Does not read the stored alarms; start() or loadAlarms() must be called before the list
	 * holds anything.
	 */
	public ClientAlarmManager(ClientContext ctx) {
		super(ctx);
	}

	/**
	 * Marks the alarm delivered outside the lock, then reuses alarmNotified to record the
	 * notification and persist the list.
	 */
	public void alarmDelivered(Alarm alarm, AlarmReminder r) throws IOException {
		System.out.println("Alarm delivered! " + alarm.getName());
		alarm.delivered();
		alarmNotified(alarm, r);
	}

	/**
	 * Acknowledging today stops run(), getNextAlarm and scheduleWakeup from treating the alarm as
	 * pending for the rest of that day.
	 */
	public void alarmAcknowledged(Alarm alarm) throws IOException {
		synchronized (this) {
			System.out.println("Alarm acknowledged! " + alarm.getName());
			alarm.acknowledge();
			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * A null reminder means the main alarm was shown. The alarm's own notification is recorded at
	 * most once per day, and the list is persisted in every case.
	 */
	public void alarmNotified(Alarm alarm, AlarmReminder r) throws IOException {
		synchronized (this) {
			System.out.println("Alarm notified! " + alarm.getName()
					+ (r == null ? "" : " " + r.getName()));

			// Skipping notified() when the stored date is already today leaves the first
			// notification of the day in place; getReminderMinOfDay measures reminder delays from
			// that value.
			if (!ClientUtils.isToday(alarm.getLastNotified()))
				alarm.notified();

			if (r != null) {
				r.notified();

				// Retro-actively notify all reminders bellow this one
				// on the assumption they had gone off.

				Enumeration iter = alarm.getReminders().elements();
				while (iter.hasMoreElements()) {
					AlarmReminder rr = (AlarmReminder) iter.nextElement();
					// Strictly smaller delays only: with reminders at 5, 10 and 15 minutes,
					// notifying the 10-minute one also marks the 5-minute one but leaves the
					// 15-minute one pending.
					if (rr.getDelay() < r.getDelay())
						rr.notified();
				}
			}

			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * Stopping first ensures only one worker runs; alarms are loaded before the thread starts so
	 * its first check sees the stored list.
	 */
	public void start() throws IOException {
		stop();

		loadAlarms();

		m_quit = false;
		m_worker = new Thread(this);
		m_worker.start();
	}

	/**
	 * The flag is set before the interrupt so that a worker woken from sleep sees it and leaves
	 * the loop; join then waits for the thread to end. The field is cleared even when no worker
	 * was running.
	 */
	public void stop() {
		if (m_worker != null) {
			m_quit = true;
			m_worker.interrupt();
			try {
				m_worker.join();
			} catch (InterruptedException e) {
			}
		}
		m_worker = null;
	}

	/**
	 * Each pass picks the next alarm and drops it if its task is gone, its response quota is met
	 * or its end date has passed. It then queues an expiry event, the main alarm, or the first due
	 * reminder. A Throwable from any pass is printed and the loop carries on.
	 */
	public void run() {
		while (m_quit == false) {
			try {
				// The minute is read once before taking the lock, so every comparison in this pass
				// uses the same value.
				int min = ClientUtils.minuteOfDay();

				synchronized (this) {
					System.out.println("Alarm check");

					// Assumes the GUI is a MicroClientGUI whose MIDlet is an AndroidMidlet; it is
					// only used below to check the paused state.
					AndroidMidlet midlet = (AndroidMidlet) ((MicroClientGUI) getClientContext()
							.getClientGUI()).getMIDlet();

					// The lookup may scan up to 30 days ahead and can expire and remove alarms on
					// the way.
					Alarm alarm = getNextAlarm();
					// PreCond: alarms are sorted oldest[lower minOfDay]
					// first
					if (alarm != null) {

						TaskList myTaskList = this.getClientContext()
								.getClientDevice().getTasks();
						// Query alarm for quota/complete status if quota > 0
						int myTaskID = alarm.getTaskID();
						Task myTask = myTaskList.getTask(myTaskID);
						// When the task no longer exists, every alarm for its id is removed. The
						// continue jumps back to the loop test and skips the sleep, so the next
						// alarm is checked at once.
						if (myTask == null) {
							// remove alarm and check the next one
							this
									.getClientContext()
									.getAlarmManager()
									.removeTaskAlarms(alarm.getTaskID());
							continue;
						} else {
							
							
							
							// With a positive quota, completed responses found by the query are
							// added to the task's own count. For example, quota 5 with 3 stored
							// and 2 counted gives 5, so the task's alarms are removed.
							if (myTask.getResponseQuota() > 0) {
								// count the completed responses of the task
								ResponseQuery myTaskQuery = new ResponseQuery();
								myTaskQuery.setComplete(true);
								int myResponseCount = this.getClientContext()
										.getClientDevice()
										.getTaskResponseCount(myTask,
												myTaskQuery);

								myResponseCount += myTask.getResponseCount();

								if (myResponseCount >= myTask
										.getResponseQuota()) {
									this
											.getClientContext()
											.getAlarmManager()
											.removeTaskAlarms(
													alarm.getTaskID());
									// Once the quota is met, the task's alarms are removed, as above.
									continue;
								}
							}
						}

						alarm.dump();

						if (alarm.getEnd() != null) {

							Date date = new Date();
							int compare = alarm.getEnd().compareTo(date);
							// Date.compareTo returns -1 when the end date is before now. The
							// reminders and then the alarm are unregistered, and each step
							// persists the list.
							if (compare == -1) {
								// Remove alarm
								System.out.println("Alarm: " + alarm.getName()
										+ " has passed end date. Unregistering.");

								Enumeration iter = alarm.getReminders()
										.elements();
								while (iter.hasMoreElements()) {
									AlarmReminder r = (AlarmReminder) iter
											.nextElement();
									unregisterReminder(alarm, r);
								}
								unregisterAlarm(alarm);

								continue;
							}
						}

						// Only an alarm not yet acknowledged today is handled. The expiry
						// threshold is minute + expiry + 1: an alarm at 540 (09:00) with expiry 30
						// counts as expired from minute 571. The expiry event is then queued, and
						// the acknowledgement keeps it from being reported again today.
						if (!ClientUtils
								.isToday(alarm.getLastAcknowledged())) { // Alarm
							// for
							// today
							if (min >= alarm.getMinuteOfDay()
									+ alarm.getExpiry() + 1) {
								System.out.println("Alarm expired "
										+ alarm.getName());
								getClientContext().getClientEngine()
										.queueEvent(
												new AlarmExpiredEvent(alarm));
								alarm.acknowledge();

								getClientContext().getClientDevice()
										.writeSetting(SETTING_ALARMS, this);
							} else {
								// Alarm is active today!

								if (!midlet.isPaused()) {

									// The alarm is due once the current minute reaches its next
									// relevant minute and any start date is already in the past.
									if (min >= alarm
											.nextRelevantMinuteOfDay(new Date())
											&& (alarm.getStart() == null || System
													.currentTimeMillis() > alarm
													.getStart().getTime())) { // Alarm
										// not
										// expired
										// yet
										if (ClientUtils
												.isToday(alarm.getLastNotified())) {
											Enumeration iter = alarm
													.getReminders().elements();
											while (iter.hasMoreElements()) {
												AlarmReminder r = (AlarmReminder) iter
														.nextElement();

												// Reminders already notified today are skipped, so
												// each one is delivered at most once a day.
												if (ClientUtils.isToday(r
														.getLastNotified()))
													continue;

												// A reminder is due at the alarm minute plus its
												// delay, for example 540 + 10 = 550. The break
												// limits each pass to one reminder, taken in list
												// order rather than delay order.
												if (min >= alarm
														.getMinuteOfDay()
														+ r.getDelay()) {
													// Fire a alarm reminder to
													// the client engine!!

													System.out
															.println("Delivering Alarm Reminder: "
																	+ alarm
																			.getName()
																	+ (r != null ? " "
																			+ r
																					.getName()
																			: ""));
													getClientContext()
															.getClientEngine()
															.queueEvent(
																	new AlarmReminderEvent(
																			alarm,
																			r));
													break;
												}
											}
										} else {
											// Fire a reminder to the client
											// engine!!

											System.out
													.println("Delivering Alarm: "
															+ alarm.getName());
											
											// A null reminder in the event stands for the main
											// alarm. The event is queued on every pass until the
											// alarm's last-notified date becomes today.
											getClientContext()
													.getClientEngine()
													.queueEvent(
															new AlarmReminderEvent(
																	alarm,
																	null));
										}
									}
								}
							}
						}

					} else
						System.out.println("There was no alarm (alarm is null)");

				}
				// An interrupt from stop() ends the sleep early; the loop then re-reads m_quit.
				try {
					Thread.sleep(ALARM_INTERVAL);
				} catch (InterruptedException ie) {
				}
			} catch (Throwable t) {
				// Any failure is printed and followed by the same sleep, so the worker keeps
				// running instead of dying.
				System.err.println("Alarm manager error!");
				t.printStackTrace();
				try {
					Thread.sleep(ALARM_INTERVAL);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * The list is cleared first, so a missing setting leaves it empty rather than keeping alarms
	 * from an earlier load.
	 */
	public void loadAlarms() throws IOException {
		synchronized (this) {
			m_alarms.removeAllElements();
			if (getClientContext().getClientDevice().hasSetting(SETTING_ALARMS))
				getClientContext().getClientDevice().readSetting(SETTING_ALARMS,
						this);
		}
	}

	/**
	 * Alarms are identified by task id together with a case-insensitive name; the first match
	 * wins, and null means none matched.
	 */
	public Alarm getAlarm(int taskID, String name) {
		synchronized (this) {
			Enumeration iter = m_alarms.elements();
			while (iter.hasMoreElements()) {
				Alarm alarm = (Alarm) iter.nextElement();
				if (taskID == alarm.getTaskID()
						&& alarm.getName().equalsIgnoreCase(name))
					return alarm;
			}
			return null;
		}
	}

	/**
	 * Adds the reminder delay to the alarm's last-notified time and returns that minute of the
	 * day; for example, notified at 09:00 with delay 15 gives 555. The alarm needs a last-notified
	 * date.
	 */
	public static int getReminderMinOfDay(Alarm alarm, AlarmReminder r) {
		Calendar c = Calendar.getInstance();
		c.setTime(alarm.getLastNotified());

		GeneralUtils.rollCalendar(c, Calendar.MINUTE, r.getDelay());
		return ClientUtils.minuteOfDate(c.getTime());
	}

	/**
	 * Puts the alarm's minute on today's date and checks it against the start and end bounds,
	 * inclusive, with a null bound left open. An end at 08:00 today makes a 09:00 alarm inactive.
	 */
	public static boolean isAlarmActiveToday(Alarm alarm) {
		Date alarmTimeToday = ClientUtils.minuteOfDayToday(alarm.getMinuteOfDay());
		return (alarm.getEnd() == null || alarm.getEnd().getTime() >= alarmTimeToday
				.getTime())
				&& (alarm.getStart() == null || alarm.getStart().getTime() <= alarmTimeToday
						.getTime());
	}

	/**
	 * Same bounds test as isAlarmActiveToday, applied to the alarm's time moved one day ahead by
	 * rollCalendar.
	 */
	public static boolean willAlarmBeActiveTomorrow(Alarm alarm) {
		Calendar c = Calendar.getInstance();
		c.setTime(ClientUtils.minuteOfDayToday(alarm.getMinuteOfDay()));
		GeneralUtils.rollCalendar(c, Calendar.DAY_OF_MONTH, 1);
		Date tomorrowDate = c.getTime();

		return (alarm.getEnd() == null || alarm.getEnd().getTime() >= tomorrowDate
				.getTime())
				&& (alarm.getStart() == null || alarm.getStart().getTime() <= tomorrowDate
						.getTime());
	}

	/**
	 * Checks today from midnight, then each following midnight for up to 30 days, and returns the
	 * first alarm found. Every lookup may expire alarms and rewrite the indicator file, including
	 * lookups for future days.
	 */
	public Alarm getNextAlarm() {
		Date today = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		today = c.getTime();

		Alarm retVal = getNextAlarm(today);

		if (retVal == null) {
			int daysInFuture = DAYS_IN_FUTURE_TO_CHECK;
			while (retVal == null && daysInFuture > 0) {
				// Calendar is lenient by default, so a day of year past the year's last day rolls
				// into the next year.
				c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);

				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);

				Date nextDay = c.getTime();

				retVal = getNextAlarm(nextDay);

				daysInFuture--;
			}
		}
		return retVal;

	}

	/**
	 * Finds the earliest pending alarm for the given day, expiring and
	 * removing alarms on the way.
	 */
	public Alarm getNextAlarm(Date today) {
		// The day being checked is the argument, but minOfDay and the isToday tests use the real
		// current time, so the checks mix the two days. Alarms to drop are collected here and
		// removed after the loop, so the Vector is not changed while it is being enumerated.
		synchronized (this) {
			Alarm alarm = null;
			Vector expiredAlarms = new Vector();
			Enumeration iter = m_alarms.elements();
			int minOfDay = ClientUtils.minuteOfDay();
			while (iter.hasMoreElements()) {
				Alarm ra = (Alarm) iter.nextElement();

				// An alarm ending today is dropped if it was acknowledged on the checked day, or
				// once the current minute is past minute + expiry + 1; at 540 with expiry 30 that
				// is from minute 572.
				if (ra.getEnd() != null && ClientUtils.isToday(ra.getEnd())) {
					if (ClientUtils.fakeIsToday(today, ra
							.getLastAcknowledged())) {
						expiredAlarms.addElement(ra);
						continue;
					} else {
						if (ra.getMinuteOfDay() + ra.getExpiry() + 1 < minOfDay) {
							expiredAlarms.addElement(ra);
							continue;
						}
					}
				}

				// Only alarms not acknowledged on the checked day can become the candidate.
				if (!ClientUtils
						.fakeIsToday(today, ra.getLastAcknowledged())) {

					// An alarm whose start lies after the checked midnight, and not today, is
					// skipped for this day.
					if (ra.getStart() != null
							&& ra.getStart().compareTo(today) == 1
							&& !ClientUtils.isToday(ra.getStart())) {
						System.out.println("Alarm: " + ra.getName()
								+ " Skipped (Today) StartDate: "
								+ ra.getStart() + " Today: " + today);
						continue;
					} else {
						// Expires at minute + expiry, one minute earlier than run() (570 for 540 +
						// 30), using the real current minute whatever day is checked. An
						// IOException while saving is only printed.
						if (minOfDay >= ra.getMinuteOfDay() + ra.getExpiry()
								&& !ClientUtils.isToday(ra
										.getLastAcknowledged())) {
							try {
								System.out.println("Alarm expired "
										+ ra.getName());
								getClientContext().getClientEngine()
										.queueEvent(new AlarmExpiredEvent(ra));
								ra.acknowledge();

								getClientContext().getClientDevice()
										.writeSetting(SETTING_ALARMS, this);
							} catch (IOException ioe) {
								System.err.println("Exception expiring "
										+ "alarm: " + ioe.getMessage());
							}

							continue;
						} else {
							// An alarm already notified on the checked day with nothing left to
							// deliver is not a candidate. If it is today and the current minute is
							// in [minute + expiry - 1, minute + expiry], for example 569 to 570,
							// it is flagged for the expiry period that the name and time queries
							// read.
							if (ClientUtils.fakeIsToday(today, ra
									.getLastNotified())
									&& !ra.hasUndeliveredReminders()) {
								if (minOfDay >= ra.getMinuteOfDay()
										+ ra.getExpiry() - 1
										&& minOfDay <= ra.getMinuteOfDay()
												+ ra.getExpiry()
										&& ClientUtils.isToday(today)) {
									ra.setAckedForExpiryPeriod();
								}
								continue;
							} else {
								// Keeps the smallest minute of the day; the strict comparison
								// keeps the alarm listed first when minutes are equal.
								if (alarm == null) {
									alarm = ra;
								} else {
									if (ra.getMinuteOfDay() < alarm
											.getMinuteOfDay())
										alarm = ra;
								}
							}
						}
					}
				}
			}

			// The expired alarms are removed and the list is written once; a failed write is
			// ignored and the alarms are still gone from memory.
			Enumeration iterExpired = expiredAlarms.elements();
			boolean doWriteSettings = false;
			if (iterExpired != null && iterExpired.hasMoreElements()) {
				while (iterExpired.hasMoreElements()) {
					Alarm ra = (Alarm) iterExpired.nextElement();
					System.out.println("SODA: Expiring alarm: " + ra.getName());
					m_alarms.removeElement(ra);
					doWriteSettings = true;
				}
				try {
					if (doWriteSettings) {
						getClientContext().getClientDevice().writeSetting(
								SETTING_ALARMS, this);
					}
				} catch (IOException ioe) {
				}
			}

			// The indicator file follows the result of every call, including calls made for future
			// days.
			setHaveAlarmsIndicator(alarm);

			return alarm;
		}
	}

	/**
	 * Returns the name of the next alarm or reminder due, or "" when none is found within 30 days.
	 * Here "today" is the current instant, not midnight as in getNextAlarm().
	 */
	public String getNextAlarmName() {

		Calendar c = Calendar.getInstance();
		Date today = c.getTime();

		String retVal = "";
		int minOfDayCurrent = ClientUtils.minuteOfDay();

		Alarm alarm = getNextAlarm(today);
		if (alarm != null) {

			// Splits the minute of the day into hours and minutes: 545 gives 5 minutes and 9
			// hours.
			int mins = alarm.getMinuteOfDay() % 60;
			int hours = (alarm.getMinuteOfDay() - mins) / 60;

			// The main alarm's name is returned when it has not been notified today, or while it
			// sits in its flagged expiry window, and provided its start date has passed.
			if (!ClientUtils.fakeIsToday(today, alarm.getLastNotified())
					|| (alarm.ackedForExpiryPeriod()
							&& minOfDayCurrent >= alarm.getMinuteOfDay()
									+ alarm.getExpiry() - 1 && minOfDayCurrent <= alarm
							.getMinuteOfDay()
							+ alarm.getExpiry())) {
				if ((alarm.getStart() == null || (alarm.getStart().getTime() < System
						.currentTimeMillis()))) {
					System.err.println("Calendar Time: "
							+ c.getTime().toString());
				
					c.set(Calendar.HOUR_OF_DAY, hours);
					c.set(Calendar.MINUTE, mins);
					c.set(Calendar.SECOND, 0);
					
					System.err.println("Calendar Time: "
							+ c.getTime().toString());
					
					
					return (alarm.getName() == null) ? ""
							: alarm.getName();
				}
			}

			// Otherwise the first reminder in list order that was not notified today, or any
			// reminder during the flagged expiry window, gives the name.
			Enumeration iter = alarm.getReminders().elements();
			while (iter.hasMoreElements()) {
				AlarmReminder r = (AlarmReminder) iter.nextElement();

				if (!ClientUtils.isToday(r.getLastNotified())
						|| (alarm.ackedForExpiryPeriod()
								&& minOfDayCurrent >= alarm.getMinuteOfDay()
										+ alarm.getExpiry() - 1 && minOfDayCurrent <= alarm
								.getMinuteOfDay()
								+ alarm.getExpiry())) {

					if ((alarm.getStart() == null || (alarm.getStart().getTime() < System
							.currentTimeMillis()))) {

					
						c.set(Calendar.HOUR_OF_DAY, hours);
						c.set(Calendar.MINUTE, mins + r.getDelay());
						c.set(Calendar.SECOND, 0);
						
						return (r.getName() == null) ? ""
								: r.getName();
					}
				}
			}

		}

		// If no alarm on today, find alarm on next day.
		Date nextDay = null;
		alarm = null;
		int daysInFuture = DAYS_IN_FUTURE_TO_CHECK;
		// Advances one day at a time, keeping the current time of day. A candidate whose start
		// falls after that day is discarded, and the search goes on.
		while (alarm == null && daysInFuture > 0) {
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);

			nextDay = c.getTime();

			alarm = getNextAlarm(nextDay);

			if (alarm != null
					&& alarm.getStart() != null
					&& !ClientUtils.fakeIsToday(nextDay, alarm.getStart())
					&& alarm.getStart().compareTo(nextDay) == 1) {
				alarm = null;
			}

			daysInFuture--;

		}
		if (alarm == null) {
			retVal = "";
		} else {
			int mins = alarm.getMinuteOfDay() % 60;
			int hours = (alarm.getMinuteOfDay() - mins) / 60;
			// On the day found, the alarm's name is returned if it was not notified that day;
			// otherwise the first reminder not notified today gives the name, and if none
			// qualifies the result stays "".
			if (!ClientUtils.fakeIsToday(nextDay, alarm.getLastNotified())) {
				System.err.println("Calendar Time: "
						+ c.getTime().toString());
				
				c.set(Calendar.HOUR_OF_DAY, hours);
				c.set(Calendar.MINUTE, mins);
				c.set(Calendar.SECOND, 0);
				
				System.err.println("Calendar Time: "
						+ c.getTime().toString());
				
				
				retVal = (alarm.getName() == null) ? "" : alarm
						.getName();

			} else {
				Enumeration iter = alarm.getReminders().elements();
				while (iter.hasMoreElements()) {
					AlarmReminder r = (AlarmReminder) iter.nextElement();

					if (!ClientUtils.isToday(r.getLastNotified())) {
						c.set(Calendar.HOUR_OF_DAY, hours);
						c.set(Calendar.MINUTE, mins + r.getDelay());
						c.set(Calendar.SECOND, 0);
						
						retVal = (r.getName() == null) ? "" : r
								.getName();
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Follows the same search as getNextAlarmName but returns the Date.toString() of the computed
	 * time, or "" when nothing is found.
	 */
	public String getNextAlarmTime() {
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();

		String retVal = "";
		int minOfDayCurrent = ClientUtils.minuteOfDay();

		Alarm alarm = getNextAlarm(today);

		if (alarm != null) {

			int mins = alarm.getMinuteOfDay() % 60;
			int hours = (alarm.getMinuteOfDay() - mins) / 60;

			// If the alarm was already notified today, or is flagged for its expiry period, the
			// first reminder still pending gives the time. If none qualifies, the next-day search
			// below runs.
			if (ClientUtils.fakeIsToday(today, alarm.getLastNotified())
					|| alarm.ackedForExpiryPeriod()) {

				Enumeration iter = alarm.getReminders().elements();
				while (iter.hasMoreElements()) {
					AlarmReminder r = (AlarmReminder) iter.nextElement();

					// While the alarm is flagged for its expiry period, every reminder is skipped.
					if (ClientUtils.isToday(r.getLastNotified())
							|| alarm.ackedForExpiryPeriod()) {
						continue;
					}

					if (((alarm.getStart() == null) || (alarm.getStart()
							.getTime() < System.currentTimeMillis()))) {

						c.set(Calendar.HOUR_OF_DAY, hours);
						// Calendar carries minutes past 59 into the hour: an alarm at 09:50 with a
						// 20-minute delay gives 10:10.
						c.set(Calendar.MINUTE, mins + r.getDelay());
						c.set(Calendar.SECOND, 0);

						retVal = c.getTime().toString() == null ? "" : c
								.getTime().toString();
						return retVal;
					}
				}
			} else {

				if (((alarm.getStart() == null) || (alarm.getStart().getTime() < System
						.currentTimeMillis()))) {

					System.err.println("Calendar Time: "
							+ c.getTime().toString());

					c.set(Calendar.HOUR_OF_DAY, hours);
					c.set(Calendar.MINUTE, mins);
					c.set(Calendar.SECOND, 0);

					System.err.println("Calendar Time: "
							+ c.getTime().toString());

					retVal = c.getTime().toString() == null ? "" : c.getTime()
							.toString();
					return retVal;
				}

			}
		}

		// If no alarm on today, find alarm on next day.
		Date nextDay = null;
		alarm = null;
		int daysInFuture = DAYS_IN_FUTURE_TO_CHECK;
		// Same forward search as getNextAlarmName: each later day is tried, and a candidate whose
		// start is after that day is discarded.
		while (alarm == null && daysInFuture > 0) {
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);

			nextDay = c.getTime();

			alarm = getNextAlarm(nextDay);

			if (alarm != null
					&& alarm.getStart() != null
					&& !ClientUtils.fakeIsToday(nextDay, alarm.getStart())
					&& alarm.getStart().compareTo(nextDay) == 1) {
				alarm = null;
			}

			daysInFuture--;

		}
		if (alarm == null) {
			retVal = "";
		} else {
			int mins = alarm.getMinuteOfDay() % 60;
			int hours = (alarm.getMinuteOfDay() - mins) / 60;
			// The alarm's own time is returned if it was not notified on the day found; otherwise
			// the time of the first reminder not notified today, or "" if none.
			if (!ClientUtils.fakeIsToday(nextDay, alarm.getLastNotified())) {

				System.err.println("Calendar Time: "
						+ c.getTime().toString());

				c.set(Calendar.HOUR_OF_DAY, hours);
				c.set(Calendar.MINUTE, mins);
				c.set(Calendar.SECOND, 0);

				System.err.println("Calendar Time: "
						+ c.getTime().toString());

				retVal = c.getTime().toString() == null ? "" : c.getTime()
						.toString();

			} else {
				Enumeration iter = alarm.getReminders().elements();
				while (iter.hasMoreElements()) {
					AlarmReminder r = (AlarmReminder) iter.nextElement();

					if (!ClientUtils.isToday(r.getLastNotified())) {
						c.set(Calendar.HOUR_OF_DAY, hours);
						c.set(Calendar.MINUTE, mins + r.getDelay());
						c.set(Calendar.SECOND, 0);

						retVal = c.getTime().toString() == null ? "" : c
								.getTime().toString();
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * A null alarm deletes the marker file if it exists. Otherwise the file is created with a
	 * single zero byte only when missing, and a failure is only printed.
	 */
	private void setHaveAlarmsIndicator(Alarm a) {

		if (a == null) {

			AndroidMidlet midlet = (AndroidMidlet) ((MicroClientGUI) getClientContext()
					.getClientGUI()).getMIDlet();
			Context midletBridge = midlet.getMidletBridge();

			File f = midletBridge.getFileStreamPath(INDICATOR_FILE);
			if (f != null && f.exists()) {
				midletBridge.deleteFile(INDICATOR_FILE);
			}

		} else {
			AndroidMidlet midlet = (AndroidMidlet) ((MicroClientGUI) getClientContext()
					.getClientGUI()).getMIDlet();
			Context midletBridge = midlet.getMidletBridge();

			File f = midletBridge.getFileStreamPath(INDICATOR_FILE);
			if (!f.exists()) {
				FileOutputStream out = null;
				try {
					out = midletBridge.openFileOutput(INDICATOR_FILE,
							Context.MODE_PRIVATE);

					out.write(0);
					out.flush();

					System.out.println("Create alarm boot indicator file. ");
				} catch (Exception e) {
					System.err
							.println("Exception creating alarm indicator file.");
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
	}

	/**
	 * Replaces any alarm with the same task id and name, appends the new one, sorts the list by
	 * minute of the day, and persists it. Calling getAlarm inside the lock is allowed because Java
	 * monitors are reentrant.
	 */
	public void registerAlarm(Alarm alarm) throws IOException {

		System.out.println("Start register alarm " + alarm.getName());

		System.out.println("Start: " + alarm.getStart());
		System.out.println("End: " + alarm.getEnd());
		System.out.println("Minute Of Day: " + alarm.getMinuteOfDay());
		System.out.println("Expiry: " + alarm.getExpiry());

		System.out.println("Start register alarm " + alarm.getName());

		synchronized (this) {
			Alarm prevAlarm = getAlarm(alarm.getTaskID(),
					alarm.getName());
			if (prevAlarm != null) {
				System.out.println("Removing previous alarm instance: "
						+ alarm.getName() + " TaskID: " + alarm.getTaskID());
				m_alarms.removeElement(prevAlarm);
			}

			System.out.println("Registering alarm instance: "
					+ alarm.getName() + " TaskID: " + alarm.getTaskID());
			m_alarms.addElement(alarm);

			// Sort
			GeneralUtils.quicksort2(m_alarms,
					new SODAAlarmByMinuteOfDayComparator(), 0,
					m_alarms.size() - 1);

			Enumeration iter = m_alarms.elements();
			while (iter.hasMoreElements()) {
				Alarm ra = (Alarm) iter.nextElement();
				System.out.println("Alarm name: " + ra.getName()
						+ " MinuteOfDay: " + ra.getMinuteOfDay());
			}

			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
		System.out.println("Finish register alarm");
	}

	/**
	 * Replaces a reminder with the same name, ignoring case. getReminder returns null for an empty
	 * name, so reminders with empty names are added alongside earlier ones.
	 */
	public void registerAlarmReminder(Alarm alarm, AlarmReminder reminder)
	throws IOException {
		Log.d("SODA", "Start register alarm reminder " + reminder.getName());
		Log.d("SODA", "Delay: " + reminder.getDelay());

		synchronized (this) {
			AlarmReminder prev = getReminder(alarm, reminder.getName());
			if (prev != null)
				alarm.getReminders().removeElement(prev);

			alarm.getReminders().addElement(reminder);
			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * Vector.removeElement removes only the first element equal to the alarm, then the list is
	 * persisted.
	 */
	public void unregisterAlarm(Alarm alarm) throws IOException {
		synchronized (this) {
			m_alarms.removeElement(alarm);
			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * Clears and persists the list; Android wake-ups already scheduled stay set until
	 * cancelWakeups runs.
	 */
	public void unregisterAllAlarms() throws IOException {
		synchronized (this) {
			m_alarms.removeAllElements();
			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * Matches are gathered first and removed in a second pass, so the Vector is not changed during
	 * its enumeration. The list is written even when nothing matched.
	 */
	public void removeTaskAlarms(int taskID)
	throws IOException {

		synchronized (this) {

			Enumeration iter = m_alarms.elements();

			Vector alarmsToRemove = new Vector();

			while (iter.hasMoreElements()) {
				Alarm ra = (Alarm) iter.nextElement();

				if (ra.getTaskID() == taskID) {
					alarmsToRemove.addElement(ra);
				}
			}

			Enumeration removalIter = alarmsToRemove.elements();

			while (removalIter.hasMoreElements()) {
				Alarm remAlarm = (Alarm) removalIter.nextElement();

				System.out.println("Removing alarm " + remAlarm.getName()
						+ " from task id: " + taskID);

				m_alarms.removeElement(remAlarm);
			}

			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);

		}
	}

	/**
	 * Returns null for a null or empty name; otherwise the first reminder whose name matches,
	 * ignoring case.
	 */
	public AlarmReminder getReminder(Alarm alarm, String name) {
		if (name == null || name.length() == 0)
			return null;

		synchronized (this) {
			Enumeration iter = alarm.getReminders().elements();
			while (iter.hasMoreElements()) {
				AlarmReminder r = (AlarmReminder) iter.nextElement();
				if (name.equalsIgnoreCase(r.getName()))
					return r;
			}
			return null;
		}
	}

	public void unregisterReminder(Alarm alarm, AlarmReminder reminder)
	throws IOException {
		synchronized (this) {
			alarm.getReminders().removeElement(reminder);
			getClientContext().getClientDevice().writeSetting(SETTING_ALARMS,
					this);
		}
	}

	/**
	 * Format: the alarm count as an int, then each alarm's own serialized form written with the
	 * given version.
	 */
	public void serialize(DataOutput out, int version) throws IOException {
		out.writeInt(m_alarms.size());
		Enumeration iter = m_alarms.elements();
		while (iter.hasMoreElements()) {
			Alarm alarm = (Alarm) iter.nextElement();
			alarm.serialize(out, version);
		}
	}

	/**
	 * Clears the list first, so reading replaces rather than appends. The stored order is kept as
	 * read, which is sorted whenever the list was last written by registerAlarm.
	 */
	public void deserialize(DataInput in) throws IOException {
		m_alarms.removeAllElements();
		int numAlarms = in.readInt();
		for (int i = 0; i < numAlarms; i++) {
			Alarm alarm = new Alarm();
			alarm.deserialize(in);
			m_alarms.addElement(alarm);
		}
	}

	/**
	 * Schedules wake-ups for every alarm without cancelling earlier ones; cancelWakeups clears
	 * only the intents tracked in m_pendingIntents.
	 */
	public void setSystemAlarms(Context context) {
		Enumeration iter = m_alarms.elements();
		while (iter.hasMoreElements()) {
			Alarm alarm = (Alarm) iter.nextElement();
			scheduleWakeup(alarm, context);
		}
		Log.d("SODA", "Set system alarm.");
	}

	/**
	 * Cancels every PendingIntent tracked by this instance and empties the list.
	 */
	public void cancelWakeups(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Enumeration iter = m_pendingIntents.elements();
		while (iter.hasMoreElements()) {
			PendingIntent p = (PendingIntent) iter.nextElement();
			mgr.cancel(p);
		}
		m_pendingIntents.clear();
		Log.d("SODA", "Cancelled all wake ups.");
	}

	/**
	 * Cancels only the notification with id 0.
	 */
	public void cancelNotifications(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(0);
	}

	/**
	 * Finds the first day within 30 that is not acknowledged and not before the alarm's start. If
	 * the alarm has not been notified that day, daily repeating wake-ups are set for the alarm and
	 * every reminder. If it has, only reminders still ahead of the current minute are scheduled.
	 */
	public void scheduleWakeup(Alarm alarm, Context context) {

		int mins = alarm.getMinuteOfDay() % 60;

		int hours = (alarm.getMinuteOfDay() - mins) / 60;
		int minOfDayCurrent = ClientUtils.minuteOfDay();

		// Alarm time today; moved forward day by day until a wake up is set

		Calendar c = Calendar.getInstance();
		// Today's alarm time with seconds cleared; for example, minute 1250 gives 20:50.
		// Milliseconds keep the current value.
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, mins);
		c.set(Calendar.SECOND, 0);

		int daysInFuture = DAYS_IN_FUTURE_TO_CHECK;
		while (daysInFuture > 0) {
			Intent intent = new Intent(context, MicroAlarmReceiver.class);
			intent.putExtra("ALARM", alarm.getName());
			intent.putExtra("REMINDER", "");
			intent.putExtra("TASK", alarm.getTaskID());
			intent.putExtra("alarm.notification.action",
					Locale.get(2));
			intent.putExtra("alarm.notification.message",
					Locale.get(3));
			// Every pass builds this intent and takes a new request code, even on days that are
			// then skipped.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					m_requestCounter++, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// A day already acknowledged is skipped and the next day is tried.
			if (!ClientUtils.fakeIsToday(c.getTime(), alarm
					.getLastAcknowledged())) {
				if (alarm.getStart() != null) {
					System.out.println(alarm.getStart().compareTo(
							c.getTime()));
					// A start date after the candidate time moves the search to the next day.
					if (alarm.getStart().compareTo(c.getTime()) == +1) {
						c.add(Calendar.DAY_OF_MONTH, 1); // change day, try
						// again
						daysInFuture--;
						continue;
					}
				}

				// Main alarm time

				if (!ClientUtils.fakeIsToday(c.getTime(), alarm
						.getLastNotified())) {
					// set repeating for alarm time
					am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTime().getTime(), ONE_DAY_IN_MILLIS, sender);

					m_pendingIntents.addElement(sender);

					Log.d("SODA", "Wake up alarm set for " + c.getTime() + " "
							+ alarm.getTaskID());
					
					// set repeating for reminders time
					Enumeration iterReminders = alarm.getReminders().elements();

					while (iterReminders.hasMoreElements()) {

						AlarmReminder reminder = (AlarmReminder) iterReminders
						.nextElement();

						Intent intentR = new Intent(context,
								MicroAlarmReceiver.class);
						intentR.putExtra("ALARM", alarm.getName());
						intentR.putExtra("REMINDER", reminder.getName());
						intentR.putExtra("TASK", alarm.getTaskID());
						intentR
						.putExtra(
								"alarm.notification.action",
								Locale.get(2));
						intentR.putExtra(
								"alarm.notification.message",
								Locale.get(3));

						PendingIntent senderReminder = PendingIntent
						.getBroadcast(context, m_requestCounter++,
								intentR,
								PendingIntent.FLAG_UPDATE_CURRENT);

						// Each reminder time is rebuilt from the alarm's hours and minutes plus
						// its delay, with lenient carry: 20:50 + 15 gives 21:05.
						c.set(c.HOUR_OF_DAY, hours);
						c.set(Calendar.MINUTE, mins + reminder.getDelay());

						am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTime().getTime(), ONE_DAY_IN_MILLIS, senderReminder);

						m_pendingIntents.addElement(senderReminder);

						Log.d("SODA", "Wake up alarm reminder set for "
								+ c.getTime() + " " + alarm.getTaskID());
					}
					// Wake-ups are set for one day only; the daily repeat covers the days after
					// it.
					break;
				} else {
					// Alarm Repeats Set for today -- Reminders

					if (!alarm.hasUndeliveredReminders()) {
						c.add(Calendar.DAY_OF_MONTH, 1); // change day, try
						daysInFuture--;
						System.out.println("Alarm Checking Next Day: "
								+ c.getTime());
						continue;
					} else { // has undelivered alarm reminders.
						Enumeration iterReminders = alarm.getReminders()
						.elements();
						while (iterReminders.hasMoreElements()) {
							AlarmReminder reminder = (AlarmReminder) iterReminders
							.nextElement();

							// Only reminders still ahead are scheduled: at minute 560 with an
							// alarm at 540, a 15-minute reminder is skipped and a 30-minute one is
							// set for 570.
							if (minOfDayCurrent < alarm.getMinuteOfDay()
									+ reminder.getDelay()) {

								Intent intentR = new Intent(context,
										MicroAlarmReceiver.class);
								intentR.putExtra("ALARM", alarm.getName());
								intentR.putExtra("REMINDER", reminder.getName());
								intentR.putExtra("TASK", alarm.getTaskID());
								intentR.putExtra(
										"alarm.notification.action",
										Locale.get(2));
								intentR
								.putExtra(
										"alarm.notification.message",
										Locale.get(3));

								PendingIntent senderReminder = PendingIntent
								.getBroadcast(context,
										m_requestCounter++, intentR,
										PendingIntent.FLAG_UPDATE_CURRENT);

								c.set(c.HOUR_OF_DAY, hours);
								c
								.set(Calendar.MINUTE, mins
										+ reminder.getDelay());

								am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTime().getTime(), ONE_DAY_IN_MILLIS, senderReminder);

								m_pendingIntents.addElement(senderReminder);

								Log.d("SODA", "Wake up alarm reminder set for "
										+ c.getTime() + " " + alarm.getTaskID());

							}

						}
						break;
					}
				}
			} else {
				// Alarm Set for tomorrow
				c.add(Calendar.DAY_OF_MONTH, 1); // change day, try again
				daysInFuture--;
			}
		}

		Date now = new Date(System.currentTimeMillis());

		Log.d("SODA", "System time is: " + now);
	}

	/**
	 * Alarm list, sorted by minute of the day each time registerAlarm runs; guarded by this in
	 * most methods.
	 */
	private final Vector m_alarms = new Vector();
	/**
	 * Every PendingIntent handed to AlarmManager, kept so cancelWakeups can cancel them.
	 */
	private final Vector m_pendingIntents = new Vector();
	/**
	 * Volatile so the worker sees the stop request written by another thread.
	 */
	volatile private boolean m_quit;
	volatile private Thread m_worker;
	volatile private int m_requestCounter = REQUEST_COUNTER_DEFAULT;

	private MicroCalendar m_calendar_nextAlarm_blackberry;

	/**
	 * Orders alarms by ascending minute of the day, returning -1, 0 or 1.
	 */
	private static class SODAAlarmByMinuteOfDayComparator implements
			GeneralUtils.Comparator {
		public int compare(Object x, Object y) {
			int retVal = -1;

			Alarm ra = (Alarm) x;
			Alarm ra2 = (Alarm) y;

			if (ra.getMinuteOfDay() >= ra2.getMinuteOfDay()) {
				if (ra.getMinuteOfDay() > ra2.getMinuteOfDay())
					retVal = 1;
				else if (ra.getMinuteOfDay() == ra2.getMinuteOfDay())
					retVal = 0;
			}

			return retVal;
		}
	}

	
}
