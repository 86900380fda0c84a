/*
 * IOException type for an unreachable server; the no-argument constructor takes its message from
 * the locale table.
 */
package com.jaltalor.soda.client.micro.comms;

import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class ServerUnavailableException extends IOException {

	public ServerUnavailableException() {
		super(Locale.get(23));
	}

	public ServerUnavailableException(String message) {
		super(message);
	}
}
