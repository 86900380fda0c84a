package com.jaltalor.soda.client.micro.comms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A server's reply: status, headers (names matched without regard to case) and body stream.
 */
public class HttpResponse {
	private int m_responseCode;
	private String m_responseMessage;
	private Hashtable m_headers = new Hashtable();
	private InputStream m_in;

	public HttpResponse(int responseCode, String responseMessage, InputStream in) {
		m_responseCode = responseCode;
		m_responseMessage = responseMessage;
		m_in = in;
	}

	public void setHeader(String name, String value) {
		m_headers.put(name.toLowerCase(), value);
	}

	public int getResponseCode() {
		return m_responseCode;
	}

	public String getResponseMessage() {
		return m_responseMessage;
	}

	/**
	 * The value of the header, or null when the reply has none.
	 */
	public String getHeader(String name) {
		return (String) m_headers.get(name.toLowerCase());
	}

	/**
	 * The Content-Length header's value, or -1 when it is missing or not a number.
	 */
	public int getContentLength() {
		String length = getHeader("Content-Length");
		if (length == null)
			return -1;
		try {
			return Integer.parseInt(length.trim());
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

	public InputStream getInputStream() {
		return m_in;
	}

	/**
	 * Reads what is left of the body and drops it.
	 */
	public void skipResponseBody() throws IOException {
		byte[] buffer = new byte[1024];
		while (m_in.read(buffer) >= 0) {
		}
	}
}
