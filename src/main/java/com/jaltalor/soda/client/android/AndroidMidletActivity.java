package com.jaltalor.soda.client.android;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MidletBridge;

/**
 * The launcher: the bridge activity that hosts the process's one AndroidMidlet.
 */
public class AndroidMidletActivity extends MidletBridge {

	protected MIDlet createMIDlet() {
		return new AndroidMidlet();
	}
}
