package com.jaltalor.soda.client;

/**
 * What the device can capture and play, and the location provider and ASMA meter reader it
 * offers.
 */
public interface MultiMediaManager {
	public boolean photoCaptureSupported();

	public boolean audioCaptureSupported();

	public boolean videoCaptureSupported();

	public boolean gpsCaptureSupported();

	public boolean barcodeRecognitionSupported();

	public boolean audioPlaybackSupported();

	public boolean videoPlaybackSupported();

	public SODALocationProvider createLocationProvider();

	/**
	 * @return the reader of a Bluetooth ASMA meter, or null when the device has none
	 */
	public AsmaReader getAsmaReader();
}
