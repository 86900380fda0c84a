/*
 * Stand-in for the Scandit barcode SDK (com.mirasense.scanditsdk, a camera scanner library served
 * by no registry): the barcode picker view. A camera is a device, so this picker shows an empty
 * view and reads nothing by itself: a host or test hands it what the camera would read through
 * getOverlayView() (barcodeRead, cancelPressed).
 */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.view.View;

import com.mirasense.scanditsdk.interfaces.ScanditSDK;

public class ScanditSDKAutoAdjustingBarcodePicker extends View implements ScanditSDK {
	private final ScanditSDKOverlay m_overlay;
	private volatile boolean m_scanning;

	/** appKey and mode are the app's settings for the SDK's own service; no camera, no use here. */
	public ScanditSDKAutoAdjustingBarcodePicker(Context context, String appKey, int mode) {
		super(context);
		m_overlay = new ScanditSDKOverlay(context, this);
	}

	public void startScanning() {
		m_scanning = true;
	}

	public void stopScanning() {
		m_scanning = false;
	}

	boolean isScanning() {
		return m_scanning;
	}

	public ScanditSDKOverlay getOverlayView() {
		return m_overlay;
	}

	/** The kinds of code to look for: the codes come from the host, which hands on only these. */
	public void set1DScanningEnabled(boolean enabled) {
	}

	public void set2DScanningEnabled(boolean enabled) {
	}
}
