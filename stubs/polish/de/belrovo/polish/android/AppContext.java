/*
 * Stand-in for the de.belrovo.polish host layer (a renamed J2ME Polish for Android, served by no
 * registry): the application Context for the parts that must work without an Activity, such as
 * record stores opened from a BroadcastReceiver. It is asked of the process's ActivityThread, which
 * knows the Application on a device and under Robolectric alike.
 */
package de.belrovo.polish.android;

import android.content.Context;

public final class AppContext {
	private AppContext() {
	}

	/** The running Application; IllegalStateException when the process has none. */
	public static Context get() {
		Context context = null;
		try {
			context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			// handled below
		}
		if (context == null)
			throw new IllegalStateException("No application context in this process");
		return context;
	}
}
