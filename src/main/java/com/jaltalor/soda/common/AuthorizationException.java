package com.jaltalor.soda.common;

/**
 * The user is known but may not do what was asked (HTTP 403). A checked exception of its own, not an IOException, so callers can tell it from a
 * connection failure.
 */
public class AuthorizationException extends Exception {

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String message) {
		super(message);
	}
}
