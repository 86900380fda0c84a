package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientFileConnection;

import de.belrovo.polish.android.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source file on an open FileConnection. It takes over the connection it is given and
 * closes it in close().
 */
public class FConnClientFileConnection implements ClientFileConnection {
	private FileConnection m_fconn;

	public FConnClientFileConnection(FileConnection fconn) {
		m_fconn = fconn;
	}

	public InputStream openInputStream() throws IOException {
		return m_fconn.openInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return m_fconn.openOutputStream();
	}

	public long fileSize() throws IOException {
		return m_fconn.fileSize();
	}

	public void delete() throws IOException {
		m_fconn.delete();
	}

	public void close() throws IOException {
		m_fconn.close();
	}

	/**
	 * The file's URL, "file:///" followed by its path.
	 */
	public String getFileURL() {
		return m_fconn.getURL();
	}
}
