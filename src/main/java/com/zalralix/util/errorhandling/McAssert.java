package com.zalralix.util.errorhandling;

public final class McAssert {

	private McAssert() {
	}

	/**
	 * Throws McError when value is null, with each "{}" of the message replaced by the next
	 * argument.
	 */
	public static void assertNotNull(final Object value, final String message, final Object... args) {
		if (value == null) {
			final StringBuilder sb = new StringBuilder();
			int start = 0;
			for (final Object arg : args) {
				final int at = message.indexOf("{}", start);
				if (at < 0) {
					break;
				}
				sb.append(message, start, at).append(arg);
				start = at + 2;
			}
			throw McError.create(sb.append(message.substring(start)).toString());
		}
	}
}
