/*
 * Broadcasts log events to a static list of handlers. Dispatch, adding and removing share one
 * lock, so registration waits while an event is being delivered.
 */
package com.jaltalor.soda.client;

import java.util.Vector;

public class ClientLogger {
	
	private static final Vector m_handlers = new Vector();
	
	public static void logEvent(ClientLogEvent event) {
		synchronized (m_handlers) {
			for (int i = 0; i < m_handlers.size(); i++) {
				ClientLogHandler handler = (ClientLogHandler) m_handlers.elementAt(i);
				// The exception is swallowed so that the remaining handlers still receive the
				// event.
				try {
					handler.handleEvent(event);
				} catch (Throwable e) {
					// Suppress handler exceptions
				}
			}
		}
	}

	public static void addHandler(ClientLogHandler handler) {
		synchronized (m_handlers) {
			m_handlers.addElement(handler);
		}
	}
	
	public static void removeHandler(ClientLogHandler handler) {
		synchronized (m_handlers) {
			m_handlers.removeElement(handler);
		}
	}
}
