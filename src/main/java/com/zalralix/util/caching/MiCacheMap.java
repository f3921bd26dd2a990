package com.zalralix.util.caching;

public interface MiCacheMap<K, V> {

	/**
	 * Returns the value kept for key, made by the initializer on the first call for that key.
	 */
	V get(K key, MiCacheMapInitializer<V> initializer);
}
