/*
 * Input stream that downloads a resource through repeated ranged requests, sending the start
 * offset as parameter s and the chunk size as l. The constructor fetches the first chunk. read
 * hands out bytes from the current response, and once that is used up it requests another chunk,
 * but only if the last one came back full size. A shorter chunk ends the data: the connection is
 * closed and -1 is returned.
 */
package com.jaltalor.soda.client.micro.comms;

import com.jaltalor.soda.client.micro.MicroClientComms;

import java.io.IOException;
import java.io.InputStream;

public class HttpChunkedInputStream extends InputStream {
	InputStream			in = null;
	HttpResponse		response;
	HttpRequest			request;
	MicroClientComms	comms;
	/**
	 * pos is the offset of the next chunk to request and grows by each response's length;
	 * bytesRead counts the bytes taken from the current chunk.
	 */
	int					pos = 0, contentLength = 0, bytesRead = 0;
	int					chunkLength;
	
	public HttpChunkedInputStream(MicroClientComms comms, HttpRequest request, int chunkSize) throws IOException {
		this.comms = comms;
		this.request = request;
		this.chunkLength = chunkSize;
		
		nextChunk();
	}
	
	private void nextChunk() throws IOException {
		// Request the next chunk
		request.setParam("s", Integer.toString(pos));
		request.setParam("l", Integer.toString(chunkLength));
		comms.getConnection().sendRequest(request);
		response = comms.getConnection().getResponse();
		
		int code = response.getResponseCode();
		// For these error codes the connection is closed before the matching exception is thrown.
		if (code == 400 || code == 401 || code == 403 || code == 404) comms.getConnection().close();
		switch (response.getResponseCode()) {
			case 401:
				throw new IOException("Error during chunked download: Login failed.");
			case 400:
				throw new IOException("Error during chunked download: Invalid request.");
			case 403:
				throw new IOException("Error during chunked download: Not permitted.");
			case 404:
				throw new IOException("Error during chunked download: Does not exist.");
			default:
				in = response.getInputStream();
				if (response.getContentLength() < 0) {
					throw new IOException("Invalid content length.");
				}
				contentLength = response.getContentLength();
				bytesRead = 0;
				// Example: with a chunk size of 1024, a first response of 1024 bytes moves pos to
				// 1024 for the next request.
				pos += contentLength;
				break;
		}
	}

	@Override
	public int read() throws IOException {
		int ret;
		
		if (bytesRead < contentLength) {
			bytesRead++;
			ret = in.read();
		}
		else if (contentLength == chunkLength) {
			comms.getConnection().endRequest(request, response);
			nextChunk();
			// The recursive call returns the first byte of the new chunk.
			ret = read();
		}
		else {
			comms.getConnection().close();
			ret = -1;
		}
		
		return ret;
	}
}
