package com.zalralix.util.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * An initializer may call get on the same map for other keys while it runs.
 */
public final class McCacheMap<K, V> implements MiCacheMap<K, V> {

	private final Map<K, V> map = new HashMap<K, V>();

	private McCacheMap() {
	}

	public static <K, V> MiCacheMap<K, V> create() {
		return new McCacheMap<K, V>();
	}

	@Override
	public synchronized V get(final K key, final MiCacheMapInitializer<V> initializer) {
		if (this.map.containsKey(key)) {
			return this.map.get(key);
		}
		final V value = initializer.initialize();
		this.map.put(key, value);
		return value;
	}
}
