/*
 * Stateless event that only passes itself to engine.visit.
 */
package com.jaltalor.soda.client;

public class QuitEvent implements Event {

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

}
