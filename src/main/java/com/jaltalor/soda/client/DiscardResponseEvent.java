/*
 * Event carrying an integer close-action code, which it passes to engine.visit.
 */
package com.jaltalor.soda.client;

public class DiscardResponseEvent implements Event {

	private int action;

	public DiscardResponseEvent(int closeAction) {
		this.action = closeAction;
	}

	public int getAction() {
		return action;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

}
