package com.jaltalor.soda.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams in finally blocks: a null stream is skipped and a failure to close is ignored.
 */
public final class Cleanup {

	private Cleanup() {
	}

	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException ignore) {
			}
		}
	}
}
