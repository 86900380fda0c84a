/*
 * Visitor contract with a single callback, which takes a NextEvent.
 */
package com.jaltalor.soda.client;

public interface EventVisitor {
	public void visit(NextEvent event);	
}
