/*
 * Stand-in for the de.belrovo.polish file connection (a renamed J2ME Polish for Android, served by
 * no registry): the JSR-75 FileConnection members the app calls, on a real file or folder.
 */
package de.belrovo.polish.android.io.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection {
	boolean exists();

	boolean isDirectory();

	long fileSize() throws IOException;

	/** Creates the file; IOException when it exists already or cannot be made. */
	void create() throws IOException;

	/** Creates the folder (one level); IOException when it cannot be made. */
	void mkdir() throws IOException;

	/** Deletes the file or the empty folder; IOException when that fails. */
	void delete() throws IOException;

	/** Renames within the same folder; newName is a bare name (a trailing "/" is allowed). */
	void rename(String newName) throws IOException;

	/** The names in the folder, hidden ones left out; folders end in "/". */
	Enumeration list() throws IOException;

	/** As list(), with "*" wildcards in filter ("" or null: all). */
	Enumeration list(String filter, boolean includeHidden) throws IOException;

	InputStream openInputStream() throws IOException;

	/** Writes the file from its start; what was there before is dropped. */
	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	/** "file://" + the absolute path, e.g. "file:///data/x"; folders end in "/". */
	String getURL();

	void close() throws IOException;
}
