/*
 * Stand-in for the Scandit barcode SDK (com.mirasense.scanditsdk, a camera scanner library served
 * by no registry): what a barcode picker tells its listeners.
 */
package com.mirasense.scanditsdk.interfaces;

public interface ScanditSDKListener {
	/** A code was read; symbology names its kind (e.g. "EAN13", "QR"). */
	void didScanBarcode(String barcode, String symbology);

	/** The user typed a code into the picker's search bar. */
	void didManualSearch(String entry);

	/** The user pressed the picker's cancel button. */
	void didCancel();
}
