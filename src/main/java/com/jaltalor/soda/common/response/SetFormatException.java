package com.jaltalor.soda.common.response;

/**
 * A set or rank value whose text is not well formed. Unchecked, like NumberFormatException, which
 * the same parsers throw for a value that is not a number.
 */
public class SetFormatException extends RuntimeException {

	public SetFormatException() {
		super();
	}

	public SetFormatException(String message) {
		super(message);
	}
}
