package com.jaltalor.soda.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open project or response file of the data source. Close it when done.
 */
public interface ClientFileConnection {
	public InputStream openInputStream() throws IOException;

	public OutputStream openOutputStream() throws IOException;

	public long fileSize() throws IOException;

	public void delete() throws IOException;

	public void close() throws IOException;
}
