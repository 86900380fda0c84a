package com.jaltalor.soda.client.micro.comms;

import java.io.IOException;

/**
 * A connection to a server that carries one request at a time, as many in turn as the caller
 * sends before close().
 */
public interface DefaultConnection {
	/**
	 * Sends the request's method, URL and headers. A request with a body gets an output stream
	 * (request.getOutputStream()) for it: the caller writes exactly Content-Length bytes and
	 * closes it before getResponse().
	 */
	public void sendRequest(HttpRequest request) throws IOException;

	/**
	 * The reply to the request sent last.
	 */
	public HttpResponse getResponse() throws IOException;

	/**
	 * Ends the exchange: what is left of the reply body is read and dropped, so that the
	 * connection can carry the next request. Either argument may be null.
	 */
	public void endRequest(HttpRequest request, HttpResponse response) throws IOException;

	public void close() throws IOException;
}
