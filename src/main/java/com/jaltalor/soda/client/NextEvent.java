/*
 * Form event with a listener, which it passes to engine.visit as a NextEvent.
 */
package com.jaltalor.soda.client;

public class NextEvent extends FormEvent {

	public NextEvent(FormEvent.FormEventListener listener){
		super(listener);
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
