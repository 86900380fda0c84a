/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry): the
 * settings of a classpath resource of "key=value" lines, such as "/brand.properties".
 */
package de.belrovo.polish.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Properties {
	private final java.util.Properties m_values;

	/** IOException when the resource is missing. */
	public Properties(String url) throws IOException {
		m_values = read(url);
	}

	/** null for a key the file does not hold. */
	public String getProperty(String key) {
		return m_values.getProperty(key);
	}

	/** Reads a classpath resource in the form of a Java properties file, as UTF-8. */
	static java.util.Properties read(String url) throws IOException {
		InputStream in = Properties.class.getResourceAsStream(url);
		if (in == null)
			throw new IOException("No resource " + url);
		java.util.Properties values = new java.util.Properties();
		try {
			values.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		return values;
	}
}
