package com.jaltalor.soda.client.android;

import android.os.Environment;
import android.util.Log;

import com.jaltalor.soda.client.micro.MicroClientFileDataSource;

import java.io.File;

public class AndroidDataSource extends MicroClientFileDataSource {
	private AndroidMidlet m_midlet;

	public AndroidDataSource(AndroidMidlet midlet) {
		super();
		m_midlet = midlet;
	}

	@Override
	public String getRoot() {
		// The root is computed only while the inherited ROOT is null, so later calls return the
		// cached URL.
		if (ROOT == null) {
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)) {
				ROOT = "file://" + Environment.getExternalStorageDirectory() + "/" + "SODA" + "/";
				
				File direc = new File(Environment.getExternalStorageDirectory() + "/" + "SODA" + "/");
				if(!direc.exists()) {
					direc.mkdirs();
				}
			}else {
				File filesDir = m_midlet._getMidletBridge().getFilesDir();
				File direc = new File(filesDir.getPath() + "/" + "SODA" + "/");
				if(!direc.exists()) {
					direc.mkdirs();
				}
				
				ROOT = "file://" + filesDir.getPath() + "/" + "SODA" + "/";
			}
			Log.v("SODA", "AndroidDataSource Root="+ROOT);
		}
		return ROOT;
	}

	/**
	 * Transforms a file: URL into the platform File path.
	 */
	public static String getAndroidFilePath(String fileURL) {
		return fileURL.substring("file://".length());
	}
}
