package com.jaltalor.soda.client.micro;

import de.belrovo.polish.util.zip.ZipHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream through and keeps the standard CRC-32 of every byte read from it.
 */
public class CRC32InputStream extends InputStream {
	/**
	 * The CRC-32 table shared by every caller of ZipHelper.crc32; ZipHelper fills it on first use.
	 */
	public static int[] crcTable = new int[256];

	private InputStream m_in;
	private int m_crc = 0;

	public CRC32InputStream(InputStream in) {
		m_in = in;
	}

	/**
	 * The CRC-32 of the bytes read so far (0 before any).
	 */
	public int getCRC32() {
		return m_crc;
	}

	public int read() throws IOException {
		int b = m_in.read();
		if (b >= 0) {
			m_crc = ZipHelper.crc32(crcTable, m_crc, new byte[] { (byte) b }, 0, 1);
		}
		return b;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = m_in.read(buffer, offset, length);
		if (count > 0) {
			m_crc = ZipHelper.crc32(crcTable, m_crc, buffer, offset, count);
		}
		return count;
	}

	public int available() throws IOException {
		return m_in.available();
	}

	public void close() throws IOException {
		m_in.close();
	}
}
