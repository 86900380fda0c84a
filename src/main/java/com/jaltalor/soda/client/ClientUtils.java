/*
 * Static helpers for day counts, same-day checks, minute-of-day conversions, day/month/year
 * formatting and string splitting. The Calendar-based helpers use Calendar.getInstance(), so they
 * follow the default time zone.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.Variable;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ClientUtils {

	/**
	 * Indexed by the zero-based Calendar.MONTH. getDaysInMonth corrects February's 28 for leap
	 * years.
	 */
	private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public static int getDaysInMonth(Calendar cal) {
		int daysInMonth = DAYS_PER_MONTH[cal.get(Calendar.MONTH)];

		if (daysInMonth == 28) {
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth == 29) {
				daysInMonth = 29;
			}
			else {
				// Move forward to the 29th; if that day still exists in this month, it has 29 days
				long addedTime = (long) (29 - dayOfMonth) * 24 * 60 * 60 * 1000;

				// Adds whole days in milliseconds. From day 10 it adds 19 days: in a leap February
				// the result still reads day 29, otherwise it rolls into the next month and 28
				// stays. The caller's calendar is left unmodified.
				Date testDate = new Date(cal.getTime().getTime() + addedTime);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(testDate);

				if (cal2.get(Calendar.DAY_OF_MONTH) == 29) {
					daysInMonth = 29;
				}
			}
		}

		return daysInMonth;
	}

	public static boolean isToday(Date date) {
		boolean result = false;

		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			Calendar now = Calendar.getInstance();

			// Matches day of month, month and year against the current time. A null date is never
			// today.
			result = (now.get(Calendar.DATE) == c.get(Calendar.DATE) && now.get(Calendar.MONTH) == c.get(Calendar.MONTH) && now.get(Calendar.YEAR) == c
					.get(Calendar.YEAR));
		}

		return result;
	}

	/**
	 * Same check as isToday, but against a reference date the caller supplies instead of now.
	 */
	public static boolean fakeIsToday(Date today, Date date) {
		boolean result = false;

		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			Calendar now = Calendar.getInstance();
			now.setTime(today);

			result = (now.get(Calendar.DATE) == c.get(Calendar.DATE) && now.get(Calendar.MONTH) == c.get(Calendar.MONTH) && now.get(Calendar.YEAR) == c
					.get(Calendar.YEAR));
		}

		return result;
	}

	public static int minuteOfDay() {
		Calendar c = Calendar.getInstance();
		return ClientUtils.minuteOfDay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public static int minuteOfDay(final int hour, final int min) {
		// No range check is made: hour 10 and minute 5 give 605.
		return hour * 60 + min;
	}

	public static int minuteOfDate(final Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return ClientUtils.minuteOfDay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/**
	 * Only hour, minute and second are set. Milliseconds keep the value of the current instant.
	 */
	public static Date minuteOfDayToday(final int hour, final int min) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	public static Date minuteOfDayToday(final int minOfDay) {
		// Inverse of minuteOfDay: 605 splits into minute 5 and hour 10.
		int min = minOfDay % 60;
		int hour = (minOfDay - min) / 60;
		return minuteOfDayToday(hour, min);
	}

	public static String getFileNameFromPath(String filePath) {
		// Only the separator's first character is searched for. A path without it is returned
		// whole.
		String pathSep = System.getProperty("file.separator");
		if (pathSep == null) {
			pathSep = "/";
		}
		int index = filePath.lastIndexOf(pathSep.charAt(0));
		return filePath.substring(index + 1, filePath.length());
	}

	/**
	 * Day and month are not padded; hour and minute are padded to two digits. Day 5 of month 3 at
	 * 9:07 gives "5/3/", then the year, then " 09:07".
	 */
	public static String formatDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		StringBuffer buf = new StringBuffer();
		buf.append(c.get(Calendar.DATE));
		buf.append("/");
		buf.append(ClientUtils.month(c));
		buf.append("/");
		buf.append(c.get(Calendar.YEAR));
		buf.append(" ");
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			buf.append("0" + c.get(Calendar.HOUR_OF_DAY));
		}
		else {
			buf.append(c.get(Calendar.HOUR_OF_DAY));
		}
		buf.append(":");

		int min = c.get(Calendar.MINUTE);
		if (min < 10) {
			buf.append("0" + c.get(Calendar.MINUTE));
		}
		else {
			buf.append(c.get(Calendar.MINUTE));
		}
		return buf.toString();
	}

	// implement 1-based month function for Calendar
	public static int month(Calendar c) {
		// Starting at 2 lets the FEBRUARY case just break. A value outside the twelve months
		// yields 0.
		int result = 2;

		switch (c.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			result = 1;
			break;
		case Calendar.FEBRUARY:
			break;
		case Calendar.MARCH:
			result = 3;
			break;
		case Calendar.APRIL:
			result = 4;
			break;
		case Calendar.MAY:
			result = 5;
			break;
		case Calendar.JUNE:
			result = 6;
			break;
		case Calendar.JULY:
			result = 7;
			break;
		case Calendar.AUGUST:
			result = 8;
			break;
		case Calendar.SEPTEMBER:
			result = 9;
			break;
		case Calendar.OCTOBER:
			result = 10;
			break;
		case Calendar.NOVEMBER:
			result = 11;
			break;
		case Calendar.DECEMBER:
			result = 12;
			break;
		default:
			result = 0;
		}
		return result;
	}

	public static String createRankLabel(int rank, String label) {
		StringBuffer buf = new StringBuffer();
		// A rank of 0 or less leaves the label bare; rank 3 with "Tea" gives "[3] Tea".
		if (rank > 0) {
			buf.append("[");
			buf.append(rank);
			buf.append("] ");
		}
		buf.append(label);
		return buf.toString();
	}

	public static String getVariableFileExtension(Variable var) {
		// Takes the text after the first dot, so "a.tar.gz" gives "tar.gz". Without a dot the
		// whole value is returned.
		int index = var.asString().indexOf(".");
		return (index >= 0 ? var.asString().substring(index + 1) : var.asString());
	}

	public static String[] split(String str, char delimiter) {
		return split(str, String.valueOf(delimiter));
	}

	public static String[] split(String str, String delimiter) {
		Vector strings = new Vector();
		int pos = 0;
		int len = str.length();
		int delLen = delimiter.length();

		// The body runs at least once, so an empty string yields one empty element. A trailing
		// delimiter adds nothing: "a,b," gives a and b, while ",a" gives an empty string and then
		// a.
		do {
			int end = str.indexOf(delimiter, pos);
			if (end < 0) {
				end = len;
			}
			strings.addElement(str.substring(pos, end));
			pos = end + delLen;
		}
		while (pos < len);

		String[] result = new String[strings.size()];
		strings.copyInto(result);

		return result;
	}
}
