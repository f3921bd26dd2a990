package com.zalralix.util;

/**
 * A reference to a value made on demand.
 */
public interface MiReference {

	/**
	 * Makes the value.
	 */
	interface MiInitializer<T> {
		T initialize();
	}
}
