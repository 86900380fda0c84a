package com.jaltalor.soda.common;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers shared by the model, the scripts and the comms: sorting and shuffling of Vectors,
 * string and stream utilities, and the XML tag helpers the model classes write with.
 */
public class GeneralUtils {

	/**
	 * Orders two objects: negative when a comes first, 0 when equal, positive when b comes first.
	 */
	public interface Comparator {
		int compare(Object a, Object b);
	}

	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random RANDOM = new Random();

	//*******************************************************************************************
	// Sorting and ordering. Each works in place on the elements lo to hi, both inclusive; a range
	// with hi < lo is left alone.

	public static void quicksort(Vector v, Comparator c, int lo, int hi) {
		while (lo < hi) {
			Object pivot = v.elementAt((lo + hi) >>> 1);
			int i = lo;
			int j = hi;
			while (i <= j) {
				while (c.compare(v.elementAt(i), pivot) < 0)
					i++;
				while (c.compare(v.elementAt(j), pivot) > 0)
					j--;
				if (i <= j) {
					Object tmp = v.elementAt(i);
					v.setElementAt(v.elementAt(j), i);
					v.setElementAt(tmp, j);
					i++;
					j--;
				}
			}
			// Recurse into the smaller part and loop on the larger one.
			if (j - lo < hi - i) {
				quicksort(v, c, lo, j);
				lo = i;
			} else {
				quicksort(v, c, i, hi);
				hi = j;
			}
		}
	}

	/**
	 * The same sort as quicksort.
	 */
	public static void quicksort2(Vector v, Comparator c, int lo, int hi) {
		quicksort(v, c, lo, hi);
	}

	/**
	 * Shuffles the range; the same seed always gives the same order.
	 */
	public static void randomize(Vector v, int seed, int lo, int hi) {
		Random random = new Random(seed);
		for (int i = hi; i > lo; i--) {
			int j = lo + random.nextInt(i - lo + 1);
			Object tmp = v.elementAt(i);
			v.setElementAt(v.elementAt(j), i);
			v.setElementAt(tmp, j);
		}
	}

	/**
	 * Rotates the range left by seed places (modulo its length; a negative seed rotates right).
	 * With seed 1, A B C becomes B C A.
	 */
	public static void rotate(Vector v, int seed, int lo, int hi) {
		int n = hi - lo + 1;
		if (n <= 1)
			return;
		int shift = ((seed % n) + n) % n;
		if (shift == 0)
			return;
		Object[] copy = new Object[n];
		for (int i = 0; i < n; i++)
			copy[i] = v.elementAt(lo + i);
		for (int i = 0; i < n; i++)
			v.setElementAt(copy[(i + shift) % n], lo + i);
	}

	/**
	 * Adds amount to the calendar field, carrying into the larger fields (so the last day of a
	 * month plus one day is the first of the next).
	 */
	public static void rollCalendar(Calendar c, int field, int amount) {
		c.add(field, amount);
	}

	//*******************************************************************************************
	// Strings and values

	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when every character is a letter, a digit or one of "-._~", the characters a URL
	 * carries unescaped. An empty string is safe.
	 */
	public static boolean isStringURLSafe(String s) {
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == '-' || ch == '.' || ch == '_' || ch == '~'))
				return false;
		}
		return true;
	}

	/**
	 * Replaces every occurrence of find, left to right. An empty find changes nothing.
	 */
	public static String stringReplace(String s, String find, String repl) {
		if (s == null || find == null || find.length() == 0)
			return s;
		StringBuffer buff = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(find, start)) >= 0) {
			buff.append(s.substring(start, pos));
			buff.append(repl);
			start = pos + find.length();
		}
		buff.append(s.substring(start));
		return buff.toString();
	}

	/**
	 * Upper-cases the first letter and every letter after a '-': "X-Soda-pid" gives "X-Soda-Pid".
	 */
	public static String camelCase(String s) {
		StringBuffer buff = new StringBuffer(s.length());
		boolean upper = true;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			buff.append(upper ? Character.toUpperCase(ch) : ch);
			upper = (ch == '-');
		}
		return buff.toString();
	}

	public static String GenerateRandomString(int len) {
		StringBuffer buff = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			buff.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		return buff.toString();
	}

	/**
	 * Text of a script value: null gives "", a whole Double is written without ".0" (3.0 gives
	 * "3"), anything else by its toString.
	 */
	public static String FormatObject(Object o) {
		if (o == null)
			return "";
		if (o instanceof Double) {
			double d = ((Double) o).doubleValue();
			if (d == Math.floor(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
		}
		return o.toString();
	}

	public static double round(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.floor(value * factor + 0.5) / factor;
	}

	public static int booleanToInt(boolean b) {
		return b ? GeneralConstants.TRUE : GeneralConstants.FALSE;
	}

	public static String booleanToString(boolean b) {
		return b ? "true" : "false";
	}

	/**
	 * "true" (any case) and "1" are true; anything else is false.
	 */
	public static boolean stringToBoolean(String s) {
		if (s == null)
			return false;
		s = s.trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * Mode labels for a response's task: 1 live, 2 test, 3 backcheck.
	 */
	public static String getResponseModeLabel(int mode) {
		switch (mode) {
		case 1:
			return "Live";
		case 2:
			return "Test";
		case 3:
			return "Backcheck";
		default:
			return "Unknown";
		}
	}

	/**
	 * Labels of the response states 1 to 4.
	 */
	public static String getResponseStateLabelUnknown(int state) {
		switch (state) {
		case 1:
			return "Open";
		case 2:
			return "Complete";
		case 3:
			return "Disqualified";
		case 4:
			return "Terminated";
		default:
			return "Unknown";
		}
	}

	//*******************************************************************************************
	// Streams

	/**
	 * Copies at most len bytes (all of them up to the end when len is negative) and returns the
	 * number copied, which is less than len when the input ends first.
	 */
	public static int copyBytesFromStream(InputStream in, OutputStream out, int len) throws IOException {
		byte[] buffer = new byte[4096];
		int total = 0;
		while (len < 0 || total < len) {
			int want = len < 0 ? buffer.length : Math.min(buffer.length, len - total);
			int read = in.read(buffer, 0, want);
			if (read < 0)
				break;
			out.write(buffer, 0, read);
			total += read;
		}
		return total;
	}

	/**
	 * Reads exactly len bytes; EOFException when the input ends first.
	 */
	public static byte[] copyBytesFromStream(InputStream in, int len) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(len, 0));
		if (copyBytesFromStream(in, baos, len) != len)
			throw new EOFException("Expected " + len + " bytes");
		return baos.toByteArray();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		copyBytesFromStream(in, out, -1);
	}

	//*******************************************************************************************
	// XML. Values are written as child elements <TAG>value</TAG>; a value equal to its default is
	// left out, and the reader then keeps its own default.

	public static void serializeTag(XmlSerializer s, String tag, String value, String def) throws IOException {
		if (value != null && !value.equals(def)) {
			s.startTag(null, tag);
			s.text(value);
			s.endTag(null, tag);
		}
	}

	public static void serializeTag(XmlSerializer s, String tag, boolean value, boolean def) throws IOException {
		if (value != def)
			serializeTag(s, tag, booleanToString(value), null);
	}

	public static void serializeTag(XmlSerializer s, String tag, byte value, byte def) throws IOException {
		if (value != def)
			serializeTag(s, tag, Byte.toString(value), null);
	}

	public static void serializeTag(XmlSerializer s, String tag, int value, int def) throws IOException {
		if (value != def)
			serializeTag(s, tag, Integer.toString(value), null);
	}

	/**
	 * Writes &lt;TAG&gt;&lt;![CDATA[value]]&gt;&lt;/TAG&gt;, always.
	 */
	public static void serializeCDATATag(XmlSerializer s, String tag, String value) throws IOException {
		s.startTag(null, tag);
		s.cdsect(value);
		s.endTag(null, tag);
	}

	/**
	 * Writes the value as a CDATA section inside the element being written; tag names the value
	 * but no element is written for it.
	 */
	public static void serializeCDATATagValue(XmlSerializer s, String tag, String value) throws IOException {
		s.cdsect(value);
	}

	/**
	 * Skips the element the parser is on, with everything inside it, and stops on its END_TAG.
	 */
	public static void parserSkipTag(XmlPullParser p) throws XmlPullParserException, IOException {
		p.require(XmlPullParser.START_TAG, null, null);
		int depth = 1;
		while (depth > 0) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document", p, null);
		}
	}
}
