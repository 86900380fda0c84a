package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

/**
 * Started by another app (for a result) with the remote-launch extras that
 * AndroidRemoteLaunchManager reads: it marks the app as launched remotely and starts the bridge
 * activity with those extras, then waits. When the app is done, quitRemoteApp of
 * AndroidRemoteLaunchManager starts this activity again with the result intent; that new
 * instance, or FinishAll called while quitting, hands the result intent to every waiting
 * instance (RESULT_OK) and finishes it.
 */
public class AndroidRemoteActivity extends Activity {
	private static Vector s_instances = new Vector();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instances.addElement(this);
		if (AndroidRemoteProperties.getInstance().IsQuitting) {
			FinishAll();
			return;
		}
		AndroidRemoteProperties.getInstance().IsLaunchedRemotely = true;
		Intent intent = new Intent(this, AndroidMidletActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	protected void onDestroy() {
		s_instances.removeElement(this);
		super.onDestroy();
	}

	/**
	 * Finishes every instance; while quitting, each first gets the result intent that
	 * AndroidRemoteLaunchManager has built.
	 */
	public static void FinishAll() {
		Intent result = AndroidRemoteProperties.getInstance().IsQuitting
				? AndroidRemoteLaunchManager.getIntentToSend() : null;
		Object[] instances;
		synchronized (s_instances) {
			instances = new Object[s_instances.size()];
			s_instances.copyInto(instances);
		}
		for (int i = 0; i < instances.length; i++) {
			Activity activity = (Activity) instances[i];
			if (result != null) {
				activity.setResult(RESULT_OK, result);
			}
			activity.finish();
		}
	}
}
