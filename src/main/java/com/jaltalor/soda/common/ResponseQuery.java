package com.jaltalor.soda.common;

/**
 * Selects stored responses by state and by sync action. Each flag maps to one code; an empty code
 * array puts no limit on that field.
 * States: open 1, complete 2, disqualified 3, terminated 4, backcheck 5.
 * Sync actions: none 1, upload and keep 2, upload and remove 3.
 */
public class ResponseQuery {

	private boolean m_open = false;
	private boolean m_complete = false;
	private boolean m_disqualified = false;
	private boolean m_terminated = false;
	private boolean m_backcheck = false;
	private boolean m_syncNone = false;
	private boolean m_syncUploadKeep = false;
	private boolean m_syncUploadRemove = false;

	/**
	 * Every state flag set; no limit on the sync action.
	 */
	public static ResponseQuery allStatesQuery() {
		ResponseQuery query = new ResponseQuery();
		query.m_open = true;
		query.m_complete = true;
		query.m_disqualified = true;
		query.m_terminated = true;
		query.m_backcheck = true;
		return query;
	}

	/**
	 * Complete, disqualified and terminated; no limit on the sync action.
	 */
	public static ResponseQuery allClosedStatesQuery() {
		ResponseQuery query = new ResponseQuery();
		query.m_complete = true;
		query.m_disqualified = true;
		query.m_terminated = true;
		return query;
	}

	public void setOpen(boolean b) {
		m_open = b;
	}

	public void setComplete(boolean b) {
		m_complete = b;
	}

	public void setDisqualified(boolean b) {
		m_disqualified = b;
	}

	public void setTerminated(boolean b) {
		m_terminated = b;
	}

	public void setBackcheck(boolean b) {
		m_backcheck = b;
	}

	public void setSyncActionNone(boolean b) {
		m_syncNone = b;
	}

	public void setSyncActionUploadAndKeep(boolean b) {
		m_syncUploadKeep = b;
	}

	public void setSyncActionUploadAndRemove(boolean b) {
		m_syncUploadRemove = b;
	}

	/**
	 * @return the state codes of the flags set, in code order; empty when none is set
	 */
	public int[] getResponseStates() {
		int[] temp = new int[5];
		int i = 0;
		if (m_open) temp[i++] = 1;
		if (m_complete) temp[i++] = 2;
		if (m_disqualified) temp[i++] = 3;
		if (m_terminated) temp[i++] = 4;
		if (m_backcheck) temp[i++] = 5;
		return trim(temp, i);
	}

	/**
	 * @return the sync action codes of the flags set, in code order; empty when none is set
	 */
	public int[] getClientSyncActions() {
		int[] temp = new int[3];
		int i = 0;
		if (m_syncNone) temp[i++] = 1;
		if (m_syncUploadKeep) temp[i++] = 2;
		if (m_syncUploadRemove) temp[i++] = 3;
		return trim(temp, i);
	}

	private static int[] trim(int[] temp, int count) {
		int[] codes = new int[count];
		System.arraycopy(temp, 0, codes, 0, count);
		return codes;
	}
}
