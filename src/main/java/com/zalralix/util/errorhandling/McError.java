/*
 * Unchecked exception made through the create factories; the cause-only form takes the cause's
 * toString as its message.
 */
package com.zalralix.util.errorhandling;

/**
 * The unchecked error of the zalralix libraries.
 */
public class McError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected McError(final String message, final Throwable cause) {
		super(message, cause);
	}

	public static McError create(final String message) {
		return new McError(message, null);
	}

	public static McError create(final Throwable cause) {
		// A null cause gives the message null.
		return new McError(String.valueOf(cause), cause);
	}

	public static McError create(final String message, final Throwable cause) {
		return new McError(message, cause);
	}
}
