/*
 * Android service that only logs its create, start and destroy events; on each start it stores the
 * starting intent in a field and then calls lockdownCheck.
 */
package com.jaltalor.soda.client.micro;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class AndroidLockService extends Service {
	private final static String TAG = "AndroidLockService";
	final Handler handler = new Handler();
	final long delay = 10000;
	Intent intent = null;

	private void lockdownCheck() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "SODA Lockdown: onCreate");

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "SODA Lockdown: onDestroy");

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "SODA Lockdown: onStart");
		this.intent = intent;
		lockdownCheck();
	}
}
