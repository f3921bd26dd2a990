package com.zalralix.util;

import java.io.IOException;
import java.io.InputStream;

public final class McFileUtil {

	private McFileUtil() {
	}

	/**
	 * Reads all bytes to the end of the stream; the caller closes it.
	 */
	public static byte[] readFromStream(final InputStream is) throws IOException {
		return is.readAllBytes();
	}
}
