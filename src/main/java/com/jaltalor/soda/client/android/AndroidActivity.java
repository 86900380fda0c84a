package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the alarm notification. It shows nothing: it hands its ALARM, REMINDER and
 * TASK extras on to the bridge activity (brought to the front, or started), where
 * AndroidMidlet.checkForAlarm reads them from the bridge's intent, and closes.
 */
public class AndroidActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AndroidMidletActivity.class);
		intent.putExtras(getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
