/*
 * Checks the GeneralUtils list-ordering helpers and the task-name comparator on small vectors of
 * one-letter strings. It also checks Version.parseVersion on full, short and malformed inputs.
 * letters builds each input vector and join flattens it back to one string, so every expected
 * order can be written as a literal.
 */
package com.jaltalor.soda.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * The ordering helpers the categories, alarms and lists sort with, and the version parts the
 * scripts read.
 */
public class OrderingAndVersionTest {

	/**
	 * Orders elements by String.compareTo, which is case-sensitive; the cast needs every element
	 * of the sorted vectors to be a String.
	 */
	private static final GeneralUtils.Comparator BY_STRING = new GeneralUtils.Comparator() {
		public int compare(Object a, Object b) {
			return ((String) a).compareTo((String) b);
		}
	};

	private static Vector letters(String s) {
		Vector v = new Vector();
		for (int i = 0; i < s.length(); i++)
			v.addElement(s.substring(i, i + 1));
		return v;
	}

	private static String join(Vector v) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			b.append(v.elementAt(i));
		return b.toString();
	}

	@Test
	public void quicksortSortsOnlyTheInclusiveRange() {
		// Indexes 1 to 6 hold "dbeaca", which sorts to "aabcde", while the z at 0 and the y at 7
		// stay where they are.
		Vector v = letters("zdbeacay");
		GeneralUtils.quicksort(v, BY_STRING, 1, 6);
		assertEquals("zaabcdey", join(v));
		Vector all = letters("hgfedcbaabcdefgh");
		GeneralUtils.quicksort2(all, BY_STRING, 0, all.size() - 1);
		assertEquals("aabbccddeeffgghh", join(all));
		Vector empty = new Vector();
		// An upper bound below the lower one is an empty range, so the call must neither throw nor
		// change the vector.
		GeneralUtils.quicksort(empty, BY_STRING, 0, -1);
		assertEquals(0, empty.size());
	}

	@Test
	public void randomizeAndRotateAreReproducibleAndStayInRange() {
		Vector a = letters("XabcdefghY");
		Vector b = letters("XabcdefghY");
		// The same seed must give the same shuffle. The asserts below also require X and Y to stay
		// at the ends, the middle to stay a permutation of a to h, and seed 42 to move something.
		GeneralUtils.randomize(a, 42, 1, 8);
		GeneralUtils.randomize(b, 42, 1, 8);
		assertEquals(join(a), join(b));
		assertEquals("X", a.firstElement());
		assertEquals("Y", a.lastElement());
		Vector sorted = (Vector) a.clone();
		GeneralUtils.quicksort(sorted, BY_STRING, 1, 8);
		assertEquals("XabcdefghY", join(sorted));
		assertFalse("XabcdefghY".equals(join(a)));

		Vector r = letters("XabcdY");
		// A count of 1 moves each element of 1..4 one place left, so "abcd" becomes "bcda". A
		// count of -1 moves them right, and 6 acts as 6 mod 4 = 2, giving "cdab".
		GeneralUtils.rotate(r, 1, 1, 4);
		assertEquals("XbcdaY", join(r));
		r = letters("XabcdY");
		GeneralUtils.rotate(r, -1, 1, 4);
		assertEquals("XdabcY", join(r));
		r = letters("XabcdY");
		GeneralUtils.rotate(r, 6, 1, 4);
		assertEquals("XcdabY", join(r));
	}

	@Test
	public void taskNameComparatorIgnoresCaseAndFallsBackToProjectName() {
		TaskList tasks = new TaskList();
		String[][] names = { { "delta", "" }, { "", "Charlie project" }, { "Bravo", "" }, { "alpha", "" } };
		for (int i = 0; i < names.length; i++) {
			Task task = new Task();
			task.setTaskID(i + 1);
			task.setName(names[i][0]);
			task.getProject().setProjectName(names[i][1]);
			tasks.addTask(task);
		}
		StringBuffer order = new StringBuffer();
		// Task 2 has no name, so it sorts by its project name "Charlie project". Comparing without
		// case puts "alpha" before "Bravo", which gives the IDs 4, 3, 2, 1.
		for (Enumeration e = tasks.getTasks(new TaskNameComparator()); e.hasMoreElements();)
			order.append(((Task) e.nextElement()).getTaskID());
		assertEquals("4321", order.toString());
		assertEquals(1, ((Task) tasks.getTasks().nextElement()).getTaskID());
	}

	@Test
	public void versionPartsParseWithMissingAndOddParts() {
		Version v = Version.parseVersion("3.12.345");
		assertEquals(3, v.getMajor());
		assertEquals(12, v.getMinor());
		assertEquals(345, v.getBuild());
		v = Version.parseVersion("2.1");
		assertEquals(2, v.getMajor());
		assertEquals(1, v.getMinor());
		assertEquals(0, v.getBuild());
		// "4b" yields its leading 4 and "x" yields 0, so one bad part does not fail the whole
		// parse; a missing build and a null input also read as 0.
		v = Version.parseVersion("1.4b.x");
		assertEquals(1, v.getMajor());
		assertEquals(4, v.getMinor());
		assertEquals(0, v.getBuild());
		assertEquals(0, Version.parseVersion(null).getMajor());
	}
}
