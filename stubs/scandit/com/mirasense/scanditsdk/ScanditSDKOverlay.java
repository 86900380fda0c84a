/*
 * Stand-in for the Scandit barcode SDK (com.mirasense.scanditsdk, a camera scanner library served
 * by no registry): the view over a picker's camera picture. It keeps the listeners and tells them
 * what it is handed: a code read (only while its picker is scanning) or a press on cancel.
 */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.view.View;

import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

import java.util.Vector;

public class ScanditSDKOverlay extends View {
	private final ScanditSDKAutoAdjustingBarcodePicker m_picker;
	private final Vector m_listeners = new Vector();

	ScanditSDKOverlay(Context context, ScanditSDKAutoAdjustingBarcodePicker picker) {
		super(context);
		m_picker = picker;
	}

	public void addListener(ScanditSDKListener listener) {
		m_listeners.addElement(listener);
	}

	/** The camera read barcode (of kind symbology): reported while the picker is scanning. */
	public void barcodeRead(String barcode, String symbology) {
		if (!m_picker.isScanning())
			return;
		ScanditSDKListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].didScanBarcode(barcode, symbology);
	}

	/** The user pressed cancel. */
	public void cancelPressed() {
		ScanditSDKListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].didCancel();
	}

	private ScanditSDKListener[] listeners() {
		ScanditSDKListener[] listeners = new ScanditSDKListener[m_listeners.size()];
		m_listeners.copyInto(listeners);
		return listeners;
	}
}
