/*
 * Shows a modal choice dialog: an optional image and an exclusive choice group whose label is the
 * message and whose entries are the options. When a message is given without an image, a help icon
 * is loaded instead. Picking any entry at once sends an OK command to the form's listener, which
 * can read the chosen index via getSelected. onHide removes all items.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormDialog extends ModalForm implements ItemStateListener {

	private ChoiceGroup cg;
	private Command cmdOk;
	/**
	 * The constructor always overwrites the -1 with the caller's index.
	 */
	private int m_cancelIndex = -1;
	private String m_message;
	private String[] m_options;
	private Image m_image;

	public MicroFormDialog(ClientContext context, String message, String[] options, int cancelIndex, Image image) {
		super(context, StyleSheet.dialogformStyle);
		
		m_message = message;
		m_options = options;
		m_image = image;
		m_cancelIndex = cancelIndex;
	}

	public MicroFormDialog(ClientContext context, String message, String[] options, int cancelIndex) {		
		this(context, message, options, cancelIndex, null);
	}

	@Override
	public void enableNavigation() {}

	@Override
	public void disableNavigation() {}

	@Override
	public void itemStateChanged(Item item) {
		if (item == cg) {
			// cmdOk is the instance created in the latest onShow.
			UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdOk, this);
		}
	}

	public int getSelected() {
		return cg.getSelectedIndex();
	}

	public void dismiss() {
		// Only moves the selection to the cancel index; no command is sent from here.
		cg.setSelectedIndex(m_cancelIndex, true);
	}
	
	public void onShow() {
		
		cmdOk = new Command(Locale.get(79), Command.OK, 1);
		
		if (m_image == null && m_message != null) {
			// Stored in m_image, so later shows reuse this icon rather than loading it again.
			m_image = ImageCache.loadScaledImage("help");
		}
		
		if (m_image != null) {
			append(m_image, StyleSheet.imageitemdialogStyle);
		}

		cg = new ChoiceGroup(m_message, de.belrovo.polish.ui.List.EXCLUSIVE, 
				StyleSheet.menuchoicegroupStyle);
    
		for (int i = 0; i < m_options.length; i++) {
			cg.append(m_options[i], null, StyleSheet.centerwidebuttonitemStyle);
		}
		append(cg);
		setItemStateListener(this);

	}

	public void onHide() {
		deleteAll();
	}

}
