/*
 * Stand-in for the de.belrovo.polish connector (a renamed J2ME Polish for Android, served by no
 * registry): a FileConnection on a java.io.File.
 */
package de.belrovo.polish.android.io;

import de.belrovo.polish.android.io.file.FileConnection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

class FileConnectionImpl implements FileConnection {
	private File m_file;

	FileConnectionImpl(String path) {
		m_file = new File(path);
	}

	public boolean exists() {
		return m_file.exists();
	}

	public boolean isDirectory() {
		return m_file.isDirectory();
	}

	/**
	 * JSR-75 has fileSize throw IOException when the target is a folder; this stub throws nothing
	 * for a folder and returns whatever File.length gives for it.
	 */
	public long fileSize() throws IOException {
		return m_file.length();
	}

	public void create() throws IOException {
		if (!m_file.createNewFile())
			throw new IOException("Cannot create " + m_file);
	}

	public void mkdir() throws IOException {
		if (!m_file.mkdir())
			throw new IOException("Cannot create folder " + m_file);
	}

	public void delete() throws IOException {
		if (!m_file.delete())
			throw new IOException("Cannot delete " + m_file);
	}

	public void rename(String newName) throws IOException {
		if (newName.endsWith("/"))
			newName = newName.substring(0, newName.length() - 1);
		File target = new File(m_file.getParentFile(), newName);
		// JSR-75 rejects a newName that holds a path with IllegalArgumentException; this stub
		// throws IOException for it instead.
		if (newName.indexOf('/') >= 0 || !m_file.renameTo(target))
			throw new IOException("Cannot rename " + m_file + " to " + newName);
		m_file = target;
	}

	public Enumeration list() throws IOException {
		return list("*", false);
	}

	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		File[] files = m_file.listFiles();
		if (files == null)
			throw new IOException("Not a folder: " + m_file);
		Arrays.sort(files);
		String pattern = filter == null || filter.length() == 0 ? ".*" : wildcardPattern(filter);
		Vector names = new Vector();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if ((includeHidden || !files[i].isHidden()) && name.matches(pattern))
				names.addElement(files[i].isDirectory() ? name + "/" : name);
		}
		return names.elements();
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(m_file);
	}

	public OutputStream openOutputStream() throws IOException {
		return new FileOutputStream(m_file);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public String getURL() {
		return "file://" + m_file.getAbsolutePath() + (m_file.isDirectory() ? "/" : "");
	}

	/** Nothing to release: the streams opened here are closed by their users. */
	public void close() throws IOException {
	}

	/** "*" matches any run of characters; everything else stands for itself. */
	private static String wildcardPattern(String filter) {
		StringBuffer pattern = new StringBuffer();
		String[] parts = filter.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				pattern.append(".*");
			if (parts[i].length() > 0)
				pattern.append(java.util.regex.Pattern.quote(parts[i]));
		}
		return pattern.toString();
	}
}
