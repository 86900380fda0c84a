/*
 * Carries an alarm and the reminder that fired, which may be null, and hands itself to the
 * matching ClientEngine visit overload.
 */
package com.jaltalor.soda.client;

public class AlarmReminderEvent implements Event
{
  private Alarm m_alarm;
  private AlarmReminder m_reminder;
  
  public AlarmReminderEvent(Alarm alarm, AlarmReminder reminder)
  {
    m_alarm = alarm;
    m_reminder = reminder;
  }

  public Alarm getAlarm() { return m_alarm; }
  public AlarmReminder getReminder() { return m_reminder; }
  
  public void visit(ClientEngine engine)
  {
    engine.visit(this);
  }
}
