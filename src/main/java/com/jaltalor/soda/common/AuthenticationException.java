package com.jaltalor.soda.common;

/**
 * The server did not accept the user's credentials (HTTP 401). A checked exception of its own, not an IOException, so callers can tell it from a
 * connection failure.
 */
public class AuthenticationException extends Exception {

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}
}
