/*
 * Create-response event that also carries an alarm and an optional reminder. The two-argument
 * constructor sets the reminder to null, and neither constructor sets a form listener.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.Task;

public class CreateAlarmResponseEvent extends CreateResponseEvent {

	private Alarm m_alarm;
	private AlarmReminder m_reminder;
	
	public CreateAlarmResponseEvent(Task task, Alarm alarm){
		this(task, alarm, null);
	}
	
	public CreateAlarmResponseEvent(Task task, Alarm alarm, AlarmReminder reminder) {
		super(task);
		m_alarm = alarm;
		m_reminder = reminder;
	}

	public Alarm getAlarm() {
		return m_alarm;
	}

	public AlarmReminder getReminder() {
		return m_reminder;
	}
	
	
}
