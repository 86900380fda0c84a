package com.jaltalor.soda.common.response;

import java.util.Vector;

/**
 * The value of a rank variable (type 6): category values with their ranks from 1; an unranked
 * value has rank 0. As text it is "value:rank" pairs in rank order joined by commas, such as
 * "7:1,3:2"; no ranks is "".
 */
public class RankVariable {

	// Parallel lists, kept in ascending order of rank.
	private Vector m_values = new Vector();
	private Vector m_ranks = new Vector();

	/**
	 * Reads "value:rank" pairs; spaces around the numbers are allowed. A pair without ':' or with a
	 * rank below 1 throws SetFormatException, a number that is not whole NumberFormatException.
	 */
	public static RankVariable parseRank(String s) throws SetFormatException, NumberFormatException {
		RankVariable rank = new RankVariable();
		if (s == null || s.trim().length() == 0)
			return rank;
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(',', start);
			if (end < 0)
				end = s.length();
			String pair = s.substring(start, end);
			int colon = pair.indexOf(':');
			if (colon < 0)
				throw new SetFormatException("Rank pair \"" + pair.trim() + "\" has no ':'");
			int value = Integer.parseInt(pair.substring(0, colon).trim());
			int r = Integer.parseInt(pair.substring(colon + 1).trim());
			if (r < 1)
				throw new SetFormatException("Rank " + r + " is below 1");
			rank.setRank(value, r);
			start = end + 1;
		}
		return rank;
	}

	/**
	 * @return the value's rank, or 0 when it is unranked
	 */
	public int getRank(int value) {
		int i = m_values.indexOf(new Integer(value));
		return i < 0 ? 0 : ((Integer) m_ranks.elementAt(i)).intValue();
	}

	/**
	 * @return the value holding the rank, or 0 when none does
	 */
	public int getValue(int rank) {
		int i = m_ranks.indexOf(new Integer(rank));
		return i < 0 ? 0 : ((Integer) m_values.elementAt(i)).intValue();
	}

	/**
	 * Gives the value this rank. The value's old rank and any other value holding this rank are
	 * dropped. A rank below 1 unranks the value.
	 */
	public void setRank(int value, int rank) {
		if (rank < 1) {
			unRank(value);
			return;
		}
		remove(m_values.indexOf(new Integer(value)));
		remove(m_ranks.indexOf(new Integer(rank)));
		int i = 0;
		while (i < m_ranks.size() && ((Integer) m_ranks.elementAt(i)).intValue() < rank)
			i++;
		m_values.insertElementAt(new Integer(value), i);
		m_ranks.insertElementAt(new Integer(rank), i);
	}

	/**
	 * Unranks the value and moves every later rank up by one, so no gap is left.
	 */
	public void unRank(int value) {
		int rank = getRank(value);
		if (rank == 0)
			return;
		remove(m_values.indexOf(new Integer(value)));
		for (int i = 0; i < m_ranks.size(); i++) {
			int r = ((Integer) m_ranks.elementAt(i)).intValue();
			if (r > rank)
				m_ranks.setElementAt(new Integer(r - 1), i);
		}
	}

	public void removeAllRanks() {
		m_values.removeAllElements();
		m_ranks.removeAllElements();
	}

	/**
	 * @return the number of ranked values
	 */
	public int size() {
		return m_values.size();
	}

	private void remove(int i) {
		if (i >= 0) {
			m_values.removeElementAt(i);
			m_ranks.removeElementAt(i);
		}
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < m_values.size(); i++) {
			if (i > 0)
				buff.append(',');
			buff.append(m_values.elementAt(i)).append(':').append(m_ranks.elementAt(i));
		}
		return buff.toString();
	}
}
