/*
 * Lays out a barcode question as a code text, a scan button and a delete slot, and keeps them in
 * step with the variable through notify. Scanning registers this item with the bridge and starts
 * ScanditActivity under request code 3. onActivityResult unregisters the item, then writes the
 * scanned code or the error state. Delete sets an empty value through setValue with its flag true.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralConstants;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

/**
 * Form item for a text variable read from a barcode (display style 9). ScanditActivity is started
 * for a result: 1 carries the code in the "get.barcode" extra and it becomes the value, 2 (the
 * scanner could not start) sets missing -10, 3 (cancelled) changes nothing. Delete clears the
 * value.
 */
public class AndroidBarcodeVarItem extends MicroVarItem implements ItemCommandListener, AndroidActivityListener {

	/**
	 * Differs from the audio item's code 2, so each listener ignores the other's results.
	 */
	public static final int ANDROID_ACTIVITY_BARCODE_SCAN = 3;
	public static final String EXTRA_BARCODE = "get.barcode";
	/**
	 * Result codes set by ScanditActivity. Cancel (3) has no constant here and falls through both
	 * branches of onActivityResult.
	 */
	private static final int RESULT_SCANNED = 1;
	private static final int RESULT_SCANNER_ERROR = 2;

	private MicroFormQuestion m_form;
	private StringItem m_codeText;
	private IconCustomItem m_btnScan;
	private IconCustomItem m_btnDelete;
	private StringItem m_strDeleteDummy;
	private int m_deleteIndex;
	private Command cmdScan = new Command(Locale.get(171), Command.ITEM, 1);
	private Command cmdDelete = new Command(Locale.get(131), Command.ITEM, 1);

	public AndroidBarcodeVarItem(ClientContext ctx, SODAVar var) {
		super(ctx, var);
	}

	public void append(MicroFormQuestion form) {
		m_form = form;
		if (getClientContext().getMultiMediaManager().barcodeRecognitionSupported()) {
			m_codeText = new StringItem(m_var.getLabel(), "", StyleSheet.defaultformtextStyle);
			form.append(m_codeText);
			m_btnScan = new IconCustomItem(null, Locale.get(171),
					ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
			m_btnScan.setItemCommandListener(this);
			m_btnScan.setDefaultCommand(cmdScan);
			form.append(m_btnScan);
			m_btnDelete = new IconCustomItem(Locale.get(131),
					ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
			m_btnDelete.setItemCommandListener(this);
			m_btnDelete.setDefaultCommand(cmdDelete);
			m_strDeleteDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
			// Only the delete row is swapped in notify; the code text and the scan button stay in
			// place.
			m_deleteIndex = form.append(m_strDeleteDummy);
			notify(m_var);
		}
		else {
			// Without a camera the question is closed as not supported and the fields stay null,
			// so notify returns at once.
			form.append(new StringItem(null, Locale.get(112), StyleSheet.fieldhelptextStyle));
			m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
		}
	}

	public boolean isVarItem(Item item) {
		return item == m_codeText || item == m_btnScan || item == m_btnDelete || item == m_strDeleteDummy;
	}

	public Item getInputItem() {
		return null;
	}

	/**
	 * An answered variable shows its code and the delete button.
	 */
	public void notify(SODAVar var) {
		if (m_btnScan == null)
			return;
		// Example: after a scan sets the value ABC123 with missing 0, the text shows ABC123, the
		// scan button takes text 172, and delete appears. Any other missing code clears the text.
		if (var.getMissing() == 0) {
			m_codeText.setText(var.asString());
			m_btnScan.setText(Locale.get(172));
			m_form.set(m_deleteIndex, m_btnDelete);
		}
		else {
			m_codeText.setText("");
			m_btnScan.setText(Locale.get(171));
			m_form.set(m_deleteIndex, m_strDeleteDummy);
		}
	}

	public void commandAction(Command c, Item item) {
		if (item == m_btnScan && c == cmdScan) {
			MidletBridge bridge = ((AndroidMidlet) getClientContext())._getMidletBridge();
			// The listener is added before the scanner starts, so the scanner's result reaches
			// onActivityResult.
			bridge.addActivityListener(this);
			bridge.startActivityForResult(new Intent(bridge, ScanditActivity.class), ANDROID_ACTIVITY_BARCODE_SCAN);
		}
		else if (item == m_btnDelete && c == cmdDelete) {
			// An empty value, not a missing code, clears the answer.
			m_var.setValue("", true);
		}
	}

	public void itemStateChanged(Item item) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != ANDROID_ACTIVITY_BARCODE_SCAN)
			return;
		stopListener();
		// A success without data or without the extra is treated like a cancel and changes
		// nothing.
		if (resultCode == RESULT_SCANNED && data != null && data.getStringExtra(EXTRA_BARCODE) != null) {
			m_var.setValue(data.getStringExtra(EXTRA_BARCODE), true);
		}
		else if (resultCode == RESULT_SCANNER_ERROR) {
			// The text is written after setMissing, so if that call redraws through notify, the
			// error text is not cleared.
			m_var.setMissing(-10);
			m_codeText.setText("Failed to scan barcode");
		}
	}

	public void stopListener() {
		((AndroidMidlet) getClientContext())._getMidletBridge().removeActivityListner(this);
	}
}
