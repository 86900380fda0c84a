package com.jaltalor.soda.common;

/**
 * A survey invite is past its expiry date. A checked exception of its own, not an IOException, so callers can tell it from a
 * connection failure.
 */
public class ExpiredException extends Exception {

	public ExpiredException() {
		super();
	}

	public ExpiredException(String message) {
		super(message);
	}
}
