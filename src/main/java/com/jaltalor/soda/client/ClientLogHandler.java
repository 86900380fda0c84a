package com.jaltalor.soda.client;

/**
 * Handlers are called while ClientLogger holds its handler lock.
 */
public interface ClientLogHandler {
	/**
	 * Any handler exceptions are suppressed
	 * @param logEvent
	 */
	public void handleEvent(ClientLogEvent logEvent);
}
