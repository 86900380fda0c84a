package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.micro.MicroSyncManager;

/**
 * The sync on Android: MicroSyncManager's protocol over its HTTP connection.
 */
public class AndroidSyncManager extends MicroSyncManager {

	public AndroidSyncManager(AndroidMidlet midlet) {
		super(midlet);
	}
}
