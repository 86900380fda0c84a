package com.jaltalor.soda.common;

/**
 * The server has no such item (HTTP 404). A checked exception of its own, not an IOException, so callers can tell it from a
 * connection failure.
 */
public class DoesNotExistException extends Exception {

	public DoesNotExistException() {
		super();
	}

	public DoesNotExistException(String message) {
		super(message);
	}
}
