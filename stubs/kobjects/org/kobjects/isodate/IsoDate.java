/*
 * Stand-in for org.kobjects.isodate.IsoDate (kobjects is served by no registry): ISO 8601 date
 * strings, the members the app calls. Written from its callers and ISO 8601.
 */
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IsoDate {
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;

	private static String pad(int value, int width) {
		String s = Integer.toString(value);
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}

	/** GMT, as yyyy-MM-dd, HH:mm:ss.SSSZ or both joined by T. */
	public static String dateToString(Date date, int type) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(date);
		StringBuffer sb = new StringBuffer();
		if ((type & DATE) != 0) {
			sb.append(pad(c.get(Calendar.YEAR), 4)).append('-').append(pad(c.get(Calendar.MONTH) + 1, 2))
					.append('-').append(pad(c.get(Calendar.DAY_OF_MONTH), 2));
			if (type == DATE_TIME) {
				sb.append('T');
			}
		}
		if ((type & TIME) != 0) {
			sb.append(pad(c.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(pad(c.get(Calendar.MINUTE), 2))
					.append(':').append(pad(c.get(Calendar.SECOND), 2)).append('.')
					.append(pad(c.get(Calendar.MILLISECOND), 3)).append('Z');
		}
		return sb.toString();
	}

	/**
	 * The date part is read in the default zone; a text with no time part is local midnight. The
	 * time part is HH:mm[:ss[.fff]] followed by Z (GMT), +hh:mm or -hh:mm, or nothing (default zone).
	 */
	public static Date stringToDate(String text, int type) {
		Calendar c = Calendar.getInstance();
		c.clear();
		int pos = 0;
		if ((type & DATE) != 0) {
			c.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, 10)));
			if (type != DATE_TIME || text.length() < 11) {
				return c.getTime();
			}
			pos = 11;
		}
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(pos, pos + 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(text.substring(pos + 3, pos + 5)));
		pos += 5;
		if (pos < text.length() && text.charAt(pos) == ':') {
			c.set(Calendar.SECOND, Integer.parseInt(text.substring(pos + 1, pos + 3)));
			pos += 3;
			if (pos < text.length() && text.charAt(pos) == '.') {
				int end = pos + 1;
				while (end < text.length() && Character.isDigit(text.charAt(end))) {
					end++;
				}
				String fraction = (text.substring(pos + 1, end) + "000").substring(0, 3);
				c.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
				pos = end;
			}
		}
		if (pos < text.length()) {
			char zone = text.charAt(pos);
			int offset;
			if (zone == 'Z') {
				offset = 0;
			} else if (zone == '+' || zone == '-') {
				offset = (Integer.parseInt(text.substring(pos + 1, pos + 3)) * 60
						+ Integer.parseInt(text.substring(pos + 4, pos + 6))) * 60000;
				if (zone == '-') {
					offset = -offset;
				}
			} else {
				throw new RuntimeException("illegal time format!");
			}
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			// the fields were read as GMT: shift by the given offset
			return new Date(c.getTime().getTime() - offset);
		}
		return c.getTime();
	}
}
