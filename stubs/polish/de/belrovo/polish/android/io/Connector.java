/*
 * Stand-in for the de.belrovo.polish connector (a renamed J2ME Polish for Android, served by no
 * registry): opens "file:" URLs as FileConnections on real files.
 *
 * Every slash after "file:" is dropped and the rest is an absolute path, so "file:///data/x",
 * "file://data/x" and "file:/data/x" all name /data/x. A URL
 * ending in "/" names a folder. Other schemes are not served.
 */
package de.belrovo.polish.android.io;

import java.io.IOException;

public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Object open(String url) throws IOException {
		return open(url, READ_WRITE);
	}

	/** The mode is not enforced. */
	public static Object open(String url, int mode) throws IOException {
		if (!url.startsWith("file:"))
			throw new IOException("Not supported: " + url);
		int at = "file:".length();
		while (at < url.length() && url.charAt(at) == '/')
			at++;
		return new FileConnectionImpl("/" + url.substring(at));
	}
}
