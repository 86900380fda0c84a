/*
 * Base class for micro-client screens. It keeps the ClientContext and reaches the GUI and device
 * through it by casting, and it can show one modal form at a time over itself. showModal puts in
 * the new modal and hides the one before it, and hideModal brings this form back and clears the
 * modal. Subclasses supply the navigation toggles and save and restore their state as bytes.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.android.AndroidMidlet;

import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;

public abstract class MicroClientForm extends Form {
	private ModalForm m_modal;
	private ClientContext m_context;

	public MicroClientForm(ClientContext context) {
		super(null);
		if (context == null)
			throw new IllegalArgumentException("Cannot construct form with null midlet");
		m_context = context;
	}

	public MicroClientForm(ClientContext context, Style style) {
		super(null, style);
		if (context == null)
			throw new IllegalArgumentException("Cannot construct form with null midlet");
		m_context = context;
	}

	public ClientContext getClientContext() {
		return m_context;
	}

	public MicroClientGUI getMicroClientGUI() {
		return (MicroClientGUI)m_context.getClientGUI();
	}

	public MicroClientDevice getMicroClientDevice() {
		return (MicroClientDevice)m_context.getClientDevice();
	}
	
	/**
	 * The new modal gets onShow and its menu settings before it becomes current. The previous
	 * modal is hidden only afterwards.
	 */
	public void showModal(ModalForm modal, CommandListener listener) {
		ModalForm prevModal = m_modal;
		m_modal = modal;
		m_modal.onShow();
		m_modal.setCommandListener(listener);
		
		MicroUtils.menuVisibilityController((AndroidMidlet) this.getMicroClientGUI().getMIDlet(), m_modal);
		
		getMicroClientGUI().getDisplay().setCurrent(m_modal);
		
		if (prevModal != null)
			prevModal.onHide();
	}
	
	/**
	 * Does nothing when no modal is showing.
	 */
	public void hideModal() {
		if (m_modal != null) {
			getMicroClientGUI().getDisplay().setCurrent(this);
			
			MicroUtils.menuVisibilityController((AndroidMidlet) this.getMicroClientGUI().getMIDlet(), this);
				
			m_modal.onHide();
			m_modal = null;
		}
	}

	public abstract void enableNavigation();

	public abstract void disableNavigation();

	public abstract byte[] getState() throws IOException;

	public abstract void setState(byte[] data) throws IOException;
	
	public void onShow() {
	}

	public void onHide() {
	}

	public void deleteAll() {
		// Commands are removed as well as items, so a cleared form keeps no menu entries.
		UiAccess.removeAllCommands(this);
		super.deleteAll();
	}

}
