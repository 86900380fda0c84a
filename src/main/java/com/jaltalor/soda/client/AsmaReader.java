package com.jaltalor.soda.client;

import java.io.IOException;

/**
 * A Bluetooth ASMA meter, read from scripts (BTASMACONNECT, BTASMAREAD, BTASMACLOSE).
 * Timeouts are in seconds.
 */
public interface AsmaReader {
	public void connect(int timeout) throws IOException;

	/**
	 * @return the text of the test the meter sends
	 */
	public String readTest(int timeout) throws IOException;

	public void close() throws IOException;
}
