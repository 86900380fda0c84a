/*
 * On the boot-completed broadcast, launches AndroidMidletActivity only if a private "HAVEALARMS"
 * marker file exists; with the file present, other actions do nothing.
 */
package com.jaltalor.soda.client.micro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidletActivity;

import java.io.File;

public class MicroBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		File flag = context.getFileStreamPath("HAVEALARMS");
		
		if(flag != null && flag.exists()){
			
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
				Intent sodaIntent = new Intent(context, AndroidMidletActivity.class);
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than from an activity.
				sodaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(sodaIntent);
				System.out.println("We have alarms.  Launching SODA at boot completion.");
			}
		}else{
			System.out.println("No alarm boot indicator file found. Not launching SODA.");
		}
	}
}
