package com.jaltalor.soda.common;

/**
 * A survey invite has reached its quota. A checked exception of its own, not an IOException, so callers can tell it from a
 * connection failure.
 */
public class OverQuotaException extends Exception {

	public OverQuotaException() {
		super();
	}

	public OverQuotaException(String message) {
		super(message);
	}
}
