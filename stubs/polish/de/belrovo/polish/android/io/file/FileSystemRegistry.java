/*
 * Stand-in for the de.belrovo.polish file connection (a renamed J2ME Polish for Android, served by
 * no registry): the file system roots, as JSR-75 names them.
 */
package de.belrovo.polish.android.io.file;

import android.os.Environment;

import de.belrovo.polish.android.AppContext;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
	/**
	 * The shared storage when it is mounted, then the app's files folder. Each root is a path without
	 * the leading "/" and with a trailing "/", e.g. "storage/emulated/0/", so "file:///" + root is
	 * its URL.
	 */
	public static Enumeration listRoots() {
		Vector roots = new Vector();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			roots.addElement(rootName(Environment.getExternalStorageDirectory()));
		roots.addElement(rootName(AppContext.get().getFilesDir()));
		return roots.elements();
	}

	private static String rootName(File dir) {
		return dir.getAbsolutePath().substring(1) + "/";
	}
}
