/*
 * Tracks screen-on and screen-off broadcasts in a static flag that IsScreenTurnedOn reads;
 * setScreenTurnedOn sets the flag directly, and it reads false until one of these sets it.
 */
package com.jaltalor.soda.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AndroidLockReceiver extends BroadcastReceiver {

    private static boolean isScreenOn = false;

    public void onReceive(Context cntxt, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            isScreenOn = true;
        }

    }

    public static boolean IsScreenTurnedOn() { return isScreenOn;}

    public static void setScreenTurnedOn(boolean ison) { isScreenOn = ison; }
}
