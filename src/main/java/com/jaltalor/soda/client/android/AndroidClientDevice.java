package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.MicroClientDevice;

/**
 * The device on Android: MicroClientDevice's settings and record stores. The context may be null
 * (the alarm receiver opens a device with no app running), as long as only the stores are used.
 */
public class AndroidClientDevice extends MicroClientDevice {

	public AndroidClientDevice(ClientContext c) {
		super(c);
	}
}
