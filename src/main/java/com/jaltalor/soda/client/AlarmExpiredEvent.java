/*
 * Alarm event with no reminder, sent to the engine's own visit overload.
 */
package com.jaltalor.soda.client;

public class AlarmExpiredEvent extends AlarmReminderEvent
{
  public AlarmExpiredEvent(Alarm alarm)
  {
    super(alarm, null);
  }
  
  public void visit(ClientEngine engine)
  {
    engine.visit(this);
  }
}
