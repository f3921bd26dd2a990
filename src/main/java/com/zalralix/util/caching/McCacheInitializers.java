package com.zalralix.util.caching;

import com.zalralix.util.MiReference;

public final class McCacheInitializers {

	private McCacheInitializers() {
	}

	/**
	 * The value made by initializer is kept by the map and served on later calls for the key.
	 */
	public static <V> MiCacheMapInitializer<V> cache(final MiReference.MiInitializer<V> initializer) {
		return initializer::initialize;
	}
}
