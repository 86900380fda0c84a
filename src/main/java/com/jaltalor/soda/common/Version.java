package com.jaltalor.soda.common;

/**
 * An application version of the form "major.minor.build", as in the MIDlet-Version attribute.
 */
public class Version {

	private int m_major = 0;
	private int m_minor = 0;
	private int m_build = 0;

	/**
	 * Missing parts read as 0, and each part counts only its leading digits, so "2.1" gives 2.1.0
	 * and "1.4b.7" gives 1.4.7. A null string gives 0.0.0.
	 */
	public static Version parseVersion(String version) {
		Version ver = new Version();
		if (version == null)
			return ver;
		int part = 0;
		int start = 0;
		while (part < 3 && start <= version.length()) {
			int end = version.indexOf('.', start);
			if (end < 0)
				end = version.length();
			int value = leadingNumber(version.substring(start, end));
			if (part == 0)
				ver.m_major = value;
			else if (part == 1)
				ver.m_minor = value;
			else
				ver.m_build = value;
			part++;
			start = end + 1;
		}
		return ver;
	}

	private static int leadingNumber(String s) {
		s = s.trim();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
	}

	public int getMajor() {
		return m_major;
	}

	public int getMinor() {
		return m_minor;
	}

	public int getBuild() {
		return m_build;
	}
}
