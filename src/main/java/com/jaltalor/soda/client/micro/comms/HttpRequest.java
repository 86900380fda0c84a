/*
 * Holds the method, host, resource, headers and query parameters of an HTTP request, and renders
 * them either as an HTTP/1.1 header block or as a URL string. Default headers are set at
 * construction, with Content-Length starting at 0. getURL caches the URL it builds; setHost,
 * setResource and setParam clear that cache, while setURL replaces it directly. Headers and
 * parameters come out in Hashtable enumeration order, which is not insertion order.
 */
package com.jaltalor.soda.client.micro.comms;

import com.jaltalor.soda.client.micro.MicroUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest {

	private Hashtable	headers = new Hashtable();
	private Hashtable	params = new Hashtable();
	private String		method = "GET";
	private String		host;
	private String		resource = null;
	/**
	 * Cached result of getURL; null means the URL must be rebuilt on the next call.
	 */
	private String		url = null;
	private boolean		proxy = false;
	/**
	 * Only stored and returned here; writeRequest writes to its argument, not to this field.
	 */
	private OutputStream	out;

	public HttpRequest() {
		headers.put("Pragma", "no-cache");
		headers.put("Connection", "Keep-alive");
		headers.put("User-Agent", "MicroClient");
		headers.put("Content-Length", "0");
		headers.put("Accept", "*/*");
		headers.put("Cache-Control", "no-cache");
	}

	/**
	 * Writes the request line, each header on its own CRLF-terminated line, and then a blank line,
	 * but no body. Example request line: GET /a?x=1 HTTP/1.1.
	 */
	public void writeRequest(OutputStream out) throws IOException {
		StringBuffer buff = new StringBuffer();
		buff.append(method);
		buff.append(' ');
		buff.append(resource);
		buff.append(getParamQuery());
		buff.append(" HTTP/1.1");
		buff.append("\r\n");

		// Write headers
		for (Enumeration keys = headers.keys(); keys.hasMoreElements();) {
			String name = (String) keys.nextElement();
			buff.append(name);
			buff.append(": ");
			buff.append((String) headers.get(name));
			buff.append("\r\n");
		}

		// End of headers
		buff.append("\r\n");

		String httpHeader = buff.toString();
		// The header text is converted with the platform default charset.
		out.write(httpHeader.getBytes());
	}

	public void setContentLength(int len) {
		// Replaces the Content-Length of 0 set in the constructor.
		setHeader("Content-Length", Integer.toString(len));
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setResource(String resource) {
		this.resource = resource;
		this.url = null;
	}

	public String getResource() {
		return this.resource;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Throws IllegalArgumentException for a null or empty value; a repeated name replaces its
	 * earlier value, and any change clears the cached URL.
	 */
	public void setParam(String name, String value)
			throws IllegalArgumentException {
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException("Parameter cannot be empty");
		params.put(name, value);
		this.url = null;
	}
	
	public void setParam(String name, int value)
			throws IllegalArgumentException {
		setParam(name, Integer.toString(value));
	}

	public String getHeader(String name) {
		return (String) headers.get(name);
	}

	public String getParam(String name) {
		return (String) params.get(name);
	}

	public Enumeration getHeaders() {
		return headers.keys();
	}

	public Enumeration getParams() {
		return params.keys();
	}

	public void clearParams() {
		params.clear();
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
		// The Host header holds MicroUtils.getHost(host), while the host field keeps the value as
		// given and is used as the URL prefix in getURL.
		headers.put("Host", MicroUtils.getHost(host));
		this.url = null;
	}

	public void setURL(String url) {
		// Stored without checks; it stays until setHost, setResource or setParam clears it.
		this.url = url;
	}
	
	/**
	 * Builds host + resource + query on the first call and caches the result. Example: host H,
	 * resource /a and parameter x=1 give H/a?x=1. Throws IllegalArgumentException when neither a
	 * host nor a cached URL is set.
	 */
	public String getURL() {
		if (url == null) {
			StringBuffer buff = new StringBuffer();
			if (host == null)
				throw new IllegalArgumentException("Host not set");
			
			buff.append(host);
			if (resource != null) {
				buff.append(resource);
			}
			buff.append(getParamQuery());
			url = buff.toString();
		}
		return url;
	}

	public OutputStream getOutputStream() {
		return out;
	}
	
	public void setOutputStream(OutputStream out) {
		this.out = out;
	}
	
	/**
	 * Returns an empty string when there are no parameters, otherwise ? followed by name=value
	 * pairs joined with &, with values appended as given.
	 */
	public String getParamQuery() {
		StringBuffer buff = new StringBuffer();
		if (params.size() > 0) {
			boolean first = true;
			buff.append('?');
			for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
				if (!first)
					buff.append('&');
				first = false;
				
				String param = (String) keys.nextElement();
				buff.append(param);
				buff.append('=');
				buff.append((String)params.get(param));
			}
		}
		
		return buff.toString();
	}
	
	/**
	 * Because this goes through getURL, it throws when no host is set and no URL is cached.
	 */
	public String toString() {
		return getURL();
	}
	
}
