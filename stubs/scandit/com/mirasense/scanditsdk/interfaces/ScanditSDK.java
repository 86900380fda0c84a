/*
 * Stand-in for the Scandit barcode SDK (com.mirasense.scanditsdk, a camera scanner library served
 * by no registry): the controls of a barcode picker.
 */
package com.mirasense.scanditsdk.interfaces;

import com.mirasense.scanditsdk.ScanditSDKOverlay;

public interface ScanditSDK {
	void startScanning();

	void stopScanning();

	/** The view over the camera picture, which holds the listeners. */
	ScanditSDKOverlay getOverlayView();

	void set1DScanningEnabled(boolean enabled);

	void set2DScanningEnabled(boolean enabled);
}
