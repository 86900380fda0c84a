package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.FormDef;

/**
 * Similar to NextEvent but specifies the form to go to.
 *
 */
public class GotoFormEvent extends FormEvent {
	
	private FormDef formDef;
	
	/**
	 * The target form and listener are stored as given. A null listener is passed on to FormEvent
	 * unchanged.
	 */
	public GotoFormEvent(FormDef formDef, FormEventListener listener){
		super(listener);
		this.formDef = formDef;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

	public FormDef getFormDef() {
		return formDef;
	}
	
}
