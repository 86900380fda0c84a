/*
 * An event hands itself to the engine by calling engine.visit with itself.
 */
package com.jaltalor.soda.client;

public interface Event {
	public void visit(ClientEngine engine);
}
