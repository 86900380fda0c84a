package com.jaltalor.soda.client.android;

import android.content.Intent;

/**
 * Told of the result of an activity started for a result from the bridge activity (a photo or video
 * capture); registered with MidletBridge.addActivityListener.
 */
public interface AndroidActivityListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
