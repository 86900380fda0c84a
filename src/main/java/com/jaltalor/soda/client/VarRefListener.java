package com.jaltalor.soda.client;

/**
 * A variable that tells its VarRefObservers of each change of its value.
 */
public interface VarRefListener {
	public void addObserver(VarRefObserver observer);

	public void removeObserver(VarRefObserver observer);

	public void notifyObservers();
}
