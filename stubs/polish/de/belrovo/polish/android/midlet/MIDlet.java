/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): the application, run by the bridge activity (MidletBridge), one per process.
 */
package de.belrovo.polish.android.midlet;

import android.content.pm.PackageManager;

public abstract class MIDlet {
	protected MIDlet() {
	}

	/** Called off the main thread at each start and return to the foreground. */
	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** The MIDlet is done: the bridge activity finishes (without calling destroyApp). */
	public final void notifyDestroyed() {
		final MidletBridge bridge = _getMidletBridge();
		if (bridge != null) {
			bridge.runOnUiThread(new Runnable() {
				public void run() {
					bridge.midletDestroyed();
				}
			});
		}
	}

	/** "MIDlet-Version" is the package's version name; other keys have no value. */
	public String getAppProperty(String key) {
		MidletBridge bridge = _getMidletBridge();
		if (bridge == null || !"MIDlet-Version".equals(key)) {
			return null;
		}
		try {
			return bridge.getPackageManager().getPackageInfo(bridge.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The bridge activity now hosting this MIDlet (null before the first one is created). */
	public MidletBridge _getMidletBridge() {
		return MidletBridge.getInstance();
	}
}
