package com.jaltalor.soda.client.micro;

/**
 * The calendar type of a ClientAlarmManager field left from another platform's build. That field
 * is never set or used, so no member is needed.
 */
public class MicroCalendar {
}
