package com.zalralix.util.caching;

import com.zalralix.util.MiReference;

/**
 * Makes the value that a cache map keeps for a key.
 */
public interface MiCacheMapInitializer<V> extends MiReference.MiInitializer<V> {
}
