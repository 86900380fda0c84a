/*
 * Holds one scheduled alarm for a task: a minute of the day, an expiry in minutes, an optional
 * date range, and an ordered list of AlarmReminder follow-ups, each with a delay. Timestamps
 * record when the alarm was last notified, delivered and acknowledged; notified() and delivered()
 * set them, while acknowledge() and reset() clear the notified state and reset every reminder.
 * nextRelevantMinuteOfDay and the two minutesUntilNextEvent methods read the reminder delays in
 * list order to work out when the alarm or its next reminder is due. serialize and deserialize
 * keep the alarm's own fields in a length-prefixed record, followed by a count and then the
 * reminders themselves.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Alarm implements BinarySerializable
{
  /**
   * Optional date range; both stay null with the first constructor, and the second widens them to
   * whole days.
   */
  private Date m_start = null;
  private Date m_end = null;
  private Date m_lastNotified = null;
  /**
   * AlarmReminder entries whose order matters, since the delay and next-event calculations take
   * the first match and the entry after it.
   */
  private Vector m_reminders = new Vector();
  /**
   * Set only by setAckedForExpiryPeriod; nothing in this class clears it, and serialize does not
   * write it.
   */
  private boolean m_ackedForExpiryPeriod = false;

  private String m_name;
  private int m_taskID;
  /**
   * Base minute that reminder delays are added to in nextRelevantMinuteOfDay.
   */
  private int m_minuteOfDay;
  /**
   * Minutes that the last reminder's gap is measured against in minutesUntilNextEventFromReminder,
   * and the next-event value when there are no reminders.
   */
  private int m_expiry;
  private String m_message = "";
  
  private Date m_lastAcknowledged = null;
  private Date m_lastDelivered = null;
  
  /**
   * Leaves fields at their defaults so that deserialize can fill them in.
   */
  protected Alarm()
  {
  }
  
  public Alarm(int taskID, String name, int minuteOfDay, int expiry,String message)
  {
    m_name = name;
    m_taskID = taskID;
    m_start = null;
    m_end = null;
    m_minuteOfDay = minuteOfDay;
    m_expiry = expiry;
    m_message = message;
  }
  
  public Alarm(int taskID, String name, Date start, Date end, int minuteOfDay, int expiry,String message)
  {
    m_name = name;
    m_taskID = taskID;
    m_minuteOfDay = minuteOfDay;
    m_expiry = expiry;
    m_message = message;
    
    // The default calendar is used, so the day boundaries below fall in the device's local time
    // zone.
    Calendar c = Calendar.getInstance();
    
    // Start moves to 00:00:00 of its day and end to 23:59:59 of its day, so a range from one date
    // to the same date covers that whole day.
    c.setTime(start);
    c.set(Calendar.HOUR_OF_DAY,0);
    c.set(Calendar.MINUTE,0);
    c.set(Calendar.SECOND,0);
    m_start = c.getTime();
    
    c.setTime(end);
    c.set(Calendar.HOUR_OF_DAY,23);
    c.set(Calendar.MINUTE,59);
    c.set(Calendar.SECOND,59);
    m_end = c.getTime();
  }
  
  public Date getEnd() { return m_end; }
  public int getExpiry() { return m_expiry; }
  
  public Date getLastAcknowledged() { return m_lastAcknowledged; }
  /**
   * Along with resetting the reminders, this clears the delivered and notified stamps, so the
   * alarm counts as not yet notified again.
   */
  public void acknowledge()
  {
    m_lastAcknowledged = new Date();
    m_lastDelivered = null;
    m_lastNotified = null;

    Enumeration iter = m_reminders.elements();
    while(iter.hasMoreElements())
    {
      AlarmReminder reminder = (AlarmReminder)iter.nextElement();
      reminder.reset();
    }
  }
  
  public Date getLastDelivered() { return m_lastDelivered; }
  public void delivered()
  {
    m_lastDelivered = new Date();
  }
  
  public Date getLastNotified() { return m_lastNotified; }
  public void notified() { m_lastNotified = new Date(); }
  
  public String getMessage() { return m_message; }
  public int getMinuteOfDay() { return m_minuteOfDay; }
  public String getName() { return m_name; }
  public Date getStart() { return m_start; }
  public int getTaskID() { return m_taskID; }
  public boolean ackedForExpiryPeriod() { return m_ackedForExpiryPeriod; }
  public void setAckedForExpiryPeriod() { m_ackedForExpiryPeriod = true; }
  
  public Vector getReminders() { return m_reminders; }
  public boolean hasReminders() { return (m_reminders.size() > 0); }
  
  /**
   * True as soon as one reminder's last notification is not today according to
   * ClientUtils.isToday; false for an empty list.
   */
  public boolean hasUndeliveredReminders()
  {
    boolean found = false;
    
    if(m_reminders.size() != 0)
    {
      Enumeration iter = m_reminders.elements();
      while(iter.hasMoreElements() && !found)
      {
        AlarmReminder reminder = (AlarmReminder)iter.nextElement();
        if(!ClientUtils.isToday(reminder.getLastNotified()))
          found = true;
      }
    }
    
    return found;
  }
  
  /**
   * When ClientUtils.fakeIsToday reports the alarm as notified on the given day, returns the alarm
   * minute plus the delay of the first reminder in list order not yet notified that day. For
   * example, minute 540 with delays 15 and 30 and only the first reminder notified gives 570.
   * Integer.MAX_VALUE means nothing is left for that day, and an alarm not yet notified returns
   * its own minute.
   */
  public int nextRelevantMinuteOfDay(Date today)
  {
    if(ClientUtils.fakeIsToday(today, getLastNotified()))
    {
      Enumeration iter = m_reminders.elements();
      while(iter.hasMoreElements())
      {
        AlarmReminder reminder = (AlarmReminder)iter.nextElement();
          if(!ClientUtils.fakeIsToday(today, reminder.getLastNotified()))
            return (getMinuteOfDay() + reminder.getDelay());
      }

      // all reminders have been notified today
      return Integer.MAX_VALUE;
    }
    else
      return getMinuteOfDay();
  }
  
  /**
   * Unlike acknowledge, this leaves the delivered and acknowledged stamps untouched.
   */
  public void reset()
  {
    m_lastNotified = null;
    
    Enumeration iter = m_reminders.elements();
    while(iter.hasMoreElements())
    {
      AlarmReminder reminder = (AlarmReminder)iter.nextElement();
      reminder.reset();
    }
  }
  
  /**
   * With no reminders the next event is the expiry; otherwise it is the first reminder's delay,
   * which treats the first entry as the earliest.
   */
  public int minutesUntilNextEventFromAlarm()
  {
    if (getReminders().size() == 0)
    {
      return getExpiry();
    }

    return ((AlarmReminder)getReminders().elementAt(0)).getDelay();
  }
  
  /**
   * Finds the first reminder with the same delay as the argument and returns the gap to the next
   * reminder, or to the expiry for the last one. With delays 15 and 30 and expiry 60, a reminder
   * at 15 gives 15 and one at 30 gives 30. Returns 0 when no delay matches.
   */
  public int minutesUntilNextEventFromReminder(final AlarmReminder reminder)
  {
    int minutesUntilNextEvent = 0;
    final int numReminders = getReminders().size();
    for (int i = 0; i < numReminders; ++i)
    {
      final AlarmReminder fromList = (AlarmReminder)getReminders().elementAt(i);
      if (fromList.getDelay() == reminder.getDelay())
      {
        if (i + 1 == numReminders)
        {
          // This is last reminder
          minutesUntilNextEvent = getExpiry() - reminder.getDelay();
        }
        else
        {
          final AlarmReminder nextFromList = (AlarmReminder)getReminders().elementAt(i+1);
          minutesUntilNextEvent = nextFromList.getDelay() - reminder.getDelay();
        }

        break;
      }
    }
    
    return minutesUntilNextEvent;
  }

  /**
   * Debug print to standard error; each last-notified line is marked by whether
   * ClientUtils.isToday counts it as today.
   */
  public void dump()
  {
    System.err.println("==================================================");
    System.err.println("Alarm: " + getName());
    System.err.println("MinuteOfDay: " + getMinuteOfDay());
    System.err.println("Expiry: " + getExpiry());
    
    if(getStart() != null)
      System.err.println("Start: " + getStart());

    if(getEnd() != null)
      System.err.println("End: " + getEnd());
    
    if(getLastNotified() != null)
    {
      System.err.println("Last Notified: " + getLastNotified()
          +" "+(ClientUtils.isToday(getLastNotified()) ?
              "(inactive for today)" : "(active for today)"));
    }
    
    if(getLastAcknowledged() != null)
      System.err.println("Last Acknowledged: " + getLastAcknowledged());
    System.err.println("Task ID: " + getTaskID());
    
    Enumeration iter = getReminders().elements();
    while(iter.hasMoreElements())
    {
      AlarmReminder reminder = (AlarmReminder)iter.nextElement();
      System.err.println("Reminder: " + reminder.getName());
      System.err.println("Delay: " + reminder.getDelay());
    
      if(reminder.getLastNotified() != null)
      {
        System.err.println("Last Notified: " + reminder.getLastNotified()
          +" "+(ClientUtils.isToday(reminder.getLastNotified()) ?
            "(inactive for today)" : "(active for today)"));
      }
    }
    
    System.err.println("==================================================");
  }
  
  /**
   * The alarm's own fields go into a buffer first so that they can be written with a length
   * prefix; the reminders follow outside that record, each written with the given version. Every
   * optional date is a boolean flag, followed by its millisecond time when it is set.
   */
  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream   baos = new ByteArrayOutputStream();
    DataOutputStream      dos = new DataOutputStream(baos);
    
    dos.writeInt(m_taskID);
    dos.writeUTF(m_name);
    
    if(m_start != null)
    {
      dos.writeBoolean(true);
      dos.writeLong(m_start.getTime());
    }
    else
      dos.writeBoolean(false);
    
    if(m_end != null)
    {
      dos.writeBoolean(true);
      dos.writeLong(m_end.getTime());
    }
    else
      dos.writeBoolean(false);
    
    dos.writeInt(m_minuteOfDay);
    dos.writeInt(m_expiry);
    dos.writeUTF(m_message);

    if(m_lastAcknowledged != null)
    {
      dos.writeBoolean(true);
      dos.writeLong(m_lastAcknowledged.getTime());
    }
    else
      dos.writeBoolean(false);
    
    if(m_lastNotified != null)
    {
      dos.writeBoolean(true);
      dos.writeLong(m_lastNotified.getTime());
    }
    else
      dos.writeBoolean(false);

    if(m_lastDelivered != null)
    {
      dos.writeBoolean(true);
      dos.writeLong(m_lastDelivered.getTime());
    }
    else
      dos.writeBoolean(false);
    
    // Closing flushes the data stream, so baos.size() covers every byte written above.
    dos.close();
    out.writeInt(baos.size());
    out.write(baos.toByteArray());
    
    out.writeInt(m_reminders.size());
    Enumeration iter = m_reminders.elements();
    while(iter.hasMoreElements())
    {
      AlarmReminder reminder = (AlarmReminder)iter.nextElement();
      reminder.serialize(out, version);
    }
  }
  
  /**
   * Reads fields in the same order serialize writes them. The whole length-prefixed record is read
   * first, so any bytes left after the last parsed field are skipped rather than misread as
   * reminder data.
   */
  public void deserialize(DataInput in) throws  IOException
  {
    int len = in.readInt();
    byte[]                  record = new byte[len];
    
    in.readFully(record);
    
    ByteArrayInputStream    bais = new ByteArrayInputStream(record);
    DataInputStream       dis = new DataInputStream(bais);
    
    m_taskID = dis.readInt();
    m_name = dis.readUTF();
    
    // Each optional date is cleared before its flag is read, so a false flag leaves null instead
    // of the previous value.
    m_start = null;
    
    if(dis.readBoolean())
      m_start = new Date(dis.readLong());
    
    m_end = null;
    
    if(dis.readBoolean())
      m_end = new Date(dis.readLong());
    
    m_minuteOfDay = dis.readInt();
    m_expiry = dis.readInt();
    m_message = dis.readUTF();
    
    m_lastAcknowledged = null;
    
    if(dis.readBoolean())
      m_lastAcknowledged = new Date(dis.readLong());
    
    m_lastNotified = null;
    
    if(dis.readBoolean())
      m_lastNotified = new Date(dis.readLong());

    m_lastDelivered = null;
    
    if(dis.readBoolean())
      m_lastDelivered = new Date(dis.readLong());
    
    // The reminder count sits outside the record and comes from the outer stream; existing
    // reminders are dropped first, so repeated calls do not pile up entries.
    int reminderCount = in.readInt();
    
    //read reminders
    m_reminders.removeAllElements();
    for(int i = 0; i < reminderCount; ++i)
    {
      AlarmReminder reminder = new AlarmReminder();
      reminder.deserialize(in);
      m_reminders.addElement(reminder);
    }
  }
  
}
