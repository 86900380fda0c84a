package com.jaltalor.soda.client.micro.comms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

/**
 * HTTP (or HTTPS, as the URL says) over the platform's HttpURLConnection. Each request goes to
 * request.getURL() with its method and headers; the platform keeps the connection alive between
 * requests while each reply is read to its end, which endRequest does. Redirects are not
 * followed: the caller sees their status.
 */
public class DefaultHTTPConnection implements DefaultConnection {
	private HttpURLConnection m_conn;

	public DefaultHTTPConnection() {
	}

	/**
	 * Host comes from the URL (with its port), so the request's Host header is left to the
	 * platform; Content-Length is sent by the platform from the header's value, and the body
	 * stream takes exactly that many bytes. A POST always has a body stream (of 0 bytes or more).
	 */
	public void sendRequest(HttpRequest request) throws IOException {
		m_conn = (HttpURLConnection) new URL(request.getURL()).openConnection();
		m_conn.setRequestMethod(request.getMethod());
		m_conn.setInstanceFollowRedirects(false);
		m_conn.setUseCaches(false);

		int length = 0;
		for (Enumeration names = request.getHeaders(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = request.getHeader(name);
			if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value.trim());
			}
			else if (!name.equalsIgnoreCase("Host")) {
				m_conn.setRequestProperty(name, value);
			}
		}

		if (request.getMethod().equals("POST") || length > 0) {
			m_conn.setDoOutput(true);
			m_conn.setFixedLengthStreamingMode(length);
			request.setOutputStream(m_conn.getOutputStream());
		}
		else {
			request.setOutputStream(null);
		}
	}

	/**
	 * An error status (400 and up) gives the error body, or an empty one.
	 */
	public HttpResponse getResponse() throws IOException {
		int code = m_conn.getResponseCode();
		InputStream in = code >= 400 ? m_conn.getErrorStream() : m_conn.getInputStream();
		if (in == null) {
			in = new ByteArrayInputStream(new byte[0]);
		}
		HttpResponse response = new HttpResponse(code, m_conn.getResponseMessage(), in);
		// Index 0 is the status line, which has no name.
		for (int i = 0;; i++) {
			String name = m_conn.getHeaderFieldKey(i);
			String value = m_conn.getHeaderField(i);
			if (name == null && value == null)
				break;
			if (name != null && value != null)
				response.setHeader(name, value);
		}
		return response;
	}

	/**
	 * A reply is read to its end and closed; an exchange that got no reply drops its
	 * connection, as does a reply that cannot be read to its end.
	 */
	public void endRequest(HttpRequest request, HttpResponse response) throws IOException {
		if (m_conn == null)
			return;
		if (response == null) {
			m_conn.disconnect();
			return;
		}
		try {
			response.skipResponseBody();
			response.getInputStream().close();
		}
		catch (IOException e) {
			m_conn.disconnect();
		}
	}

	public void close() throws IOException {
		if (m_conn != null) {
			m_conn.disconnect();
			m_conn = null;
		}
	}
}
