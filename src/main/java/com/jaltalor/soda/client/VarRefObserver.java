package com.jaltalor.soda.client;

/**
 * Told, synchronously, each time the value of a variable it observes changes.
 */
public interface VarRefObserver {
	public void notify(SODAVar var);
}
