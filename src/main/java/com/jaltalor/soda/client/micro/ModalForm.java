/*
 * Base for forms shown as modal popups, which must supply dismiss(). These forms save no state:
 * getState always returns null, setState ignores its input, and subclasses cannot override either.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.ui.Style;

import java.io.IOException;

public abstract class ModalForm extends MicroClientForm {
	
	public ModalForm(ClientContext context) {
		super(context);
	}

	public ModalForm(ClientContext context, Style s) {
		super(context, s);
	}

	public abstract void dismiss();

	@Override
	public final byte[] getState() throws IOException {
		return null;
	}

	@Override
	public final void setState(byte[] data) throws IOException {
	}
	
}
