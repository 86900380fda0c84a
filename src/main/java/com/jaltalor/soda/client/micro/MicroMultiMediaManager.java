package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.AsmaReader;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.SODALocationProvider;

/**
 * What a plain J2ME device offers, read from the MIDP system properties (the same ones the sync
 * sends in the device certificate request).
 */
public class MicroMultiMediaManager implements MultiMediaManager {

	public MicroMultiMediaManager() {
	}

	public boolean photoCaptureSupported() {
		return System.getProperty("video.snapshot.encodings") != null;
	}

	public boolean audioCaptureSupported() {
		return "true".equals(System.getProperty("supports.audio.capture"));
	}

	public boolean videoCaptureSupported() {
		return "true".equals(System.getProperty("supports.video.capture"));
	}

	public boolean gpsCaptureSupported() {
		return System.getProperty("microedition.location.version") != null;
	}

	public boolean barcodeRecognitionSupported() {
		return false;
	}

	public boolean audioPlaybackSupported() {
		return System.getProperty("microedition.media.version") != null;
	}

	public boolean videoPlaybackSupported() {
		return System.getProperty("microedition.media.version") != null;
	}

	public SODALocationProvider createLocationProvider() {
		return new MicroLocationProvider();
	}

	/**
	 * No ASMA meter reader on this device.
	 */
	public AsmaReader getAsmaReader() {
		return null;
	}
}
