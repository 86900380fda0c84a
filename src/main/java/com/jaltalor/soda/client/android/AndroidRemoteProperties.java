/*
 * Lazily created single instance of flags shared by the remote-launch code and the client;
 * IsProcessReady is volatile because processAction spins on it while it is set elsewhere.
 */
package com.jaltalor.soda.client.android;

public class AndroidRemoteProperties {
	private static AndroidRemoteProperties props;
	public boolean IsLaunchedRemotely = false;
	public boolean IsQuitAvailable = false;
	public boolean IsQuitting = false;
	public volatile boolean IsProcessReady = false;
	public boolean IsResuming = false;
	public boolean IsPreloadReady = false;

	private AndroidRemoteProperties() {
	}

	public static AndroidRemoteProperties getInstance() {
		if (props == null)
			props = new AndroidRemoteProperties();

		return props;
	}
}
