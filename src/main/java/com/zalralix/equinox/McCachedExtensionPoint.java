/*
 * Wraps another extension point and keeps the result of each query in one of three cache maps.
 * Every getter passes the cache map an initializer that forwards the query to the wrapped point
 * and copies the answer into a linked set. Keys are plugin ids, composite attribute keys, or the
 * reserved pseudo ids ANY, UNIQUE and ALL. getAllExtensions builds on this class's own
 * getExtensions for each contributing plugin, so it also fills the per-plugin entries.
 * getExtensions and getExtension share one entry per plugin id, so the first of them to run
 * decides what is stored.
 */
package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.util.caching.MiCacheMapInitializer;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

/**
 *
 * Caching of extensions and extension contributions
 *
 */
public class McCachedExtensionPoint<T> implements MiExtensionPoint<T> {

	/**
	 * Reserved pseudo plugin ids serve as cache keys next to real plugin ids. ALL is also turned
	 * into a key for both contribution maps.
	 */
	private static MiPluginId ANY = McPluginId.create("__ANY#");
	private static MiPluginId UNIQUE = McPluginId.create("__UNIQUE#");
	private static MiPluginId ALL = McPluginId.create("__ALL#");
	/**
	 * Joins the parts of composite keys, such as an attribute name and a match value.
	 */
	private static MiKey SEPARATOR = McKey.key("#");

	private final MiOpt<MiExtensionPoint<T>> extensionPoint;
	/**
	 * Extension sets keyed by plugin id or by ANY, UNIQUE and ALL.
	 */
	private final MiCacheMap<MiPluginId, MiSet<T>> cacheMap = McCacheMap.create();
	/**
	 * Contribution sets keyed by ALL, by plugin id, or by attribute name and match value, all in
	 * one map.
	 */
	private final MiCacheMap<MiKey, MiSet<MiExtensionContribution>> contributionCacheMap = McCacheMap.create();
	/**
	 * Pairs of contribution and extension, keyed by ALL or by the composite key that getKey
	 * builds.
	 */
	private final MiCacheMap<MiKey, MiSet<MiPair<MiExtensionContribution, T>>> contributionPairCacheMap = McCacheMap.create();

	/**
	 * A missing extension is stored as an empty set rather than left out, so the answer "no
	 * extension" is cached as well.
	 */
	private final MiCacheMapInitializer<MiSet<T>> anyCacheInitializer = McCacheInitializers.cache(new MiReference.MiInitializer<MiSet<T>>() {
		@Override
		public MiSet<T> initialize() {
			final MiSet<T> set = McTypeSafe.<T>createLinkedHashSet();
			final MiOpt<T> extension = McCachedExtensionPoint.this.extensionPoint.get().getAnyExtension();
			if (extension.isDefined()) {
				set.add(extension.get());
			}
			return set;
		}
	});

	/**
	 * Goes through this instance's getExtensions rather than the wrapped point, which fills the
	 * per-plugin entries as it runs. The linked set keeps the order in which extensions are first
	 * seen and drops duplicates across plugins.
	 */
	private final MiCacheMapInitializer<MiSet<T>> allCacheInitializer = McCacheInitializers.cache(new MiReference.MiInitializer<MiSet<T>>() {
		@Override
		public MiSet<T> initialize() {
			final MiSet<T> allExtensions = McTypeSafe.createLinkedHashSet();
			final Iterable<MiExtensionContribution> contributions = McCachedExtensionPoint.this.extensionPoint.get().findAllExtensionContributions();
			for (final MiExtensionContribution contribution : contributions) {
				final MiPluginId pluginId = contribution.getContributionId();
				allExtensions.addAll(McCachedExtensionPoint.this.getExtensions(pluginId));
			}
			return allExtensions;
		}
	});

	/**
	 * Whatever the wrapped point's getUniqueExtension does when there is not exactly one extension
	 * happens here, on the first call for UNIQUE.
	 */
	private final MiCacheMapInitializer<MiSet<T>> uniqueCacheInitializer = McCacheInitializers.cache(new MiReference.MiInitializer<MiSet<T>>() {
		@Override
		public MiSet<T> initialize() {
			final MiSet<T> set = McTypeSafe.<T>createLinkedHashSet();
			set.add(McCachedExtensionPoint.this.extensionPoint.get().getUniqueExtension());
			return set;
		}
	});

	protected McCachedExtensionPoint(final MiExtensionPoint<T> extensionPoint) {
		this.extensionPoint = McOpt.opt(extensionPoint);
	}

	protected McCachedExtensionPoint(final MiSet<MiPluginId> bundles) {
		this.extensionPoint = McOpt.none();
	}

	public static <T> McCachedExtensionPoint<T> create(final MiExtensionPoint<T> extensionPoint) {
		return new McCachedExtensionPoint<T>(extensionPoint);
	}

	/**
	 * Builds the extension point through McExtensionPointManager with the same arguments and then
	 * wraps it in a cache.
	 */
	public static <T> McCachedExtensionPoint<T> create(final MiPluginId extensionPointId, final MiExtensionPointHandler<T> handler,
			final boolean returnTopElement,
			final MiKey... pathElements) {
		final MiExtensionPoint<T> extensionPoint = McExtensionPointManager.createExtensionPoint(extensionPointId, handler, returnTopElement, pathElements);
		return create(extensionPoint);
	}

	@Override
	public Iterable<MiExtensionContribution> findAllExtensionContributions() {
		final MiKey key = ALL.asKey();
		return this.contributionCacheMap.get(key, McCacheInitializers.<MiSet<MiExtensionContribution>>cache(new MiReference.MiInitializer<MiSet<MiExtensionContribution>>() {
			@Override
			public MiSet<MiExtensionContribution> initialize() {
				return McTypeSafe.createLinkedHashSet(McCachedExtensionPoint.this.extensionPoint.get()
						.findAllExtensionContributions());
			}
		}));
	}

	@Override
	@Deprecated
	public MiSet<MiPluginId> findAllBundlesIds() {
		// Not cached: each call asks the wrapped point again and copies its answer into a new set.
		return McTypeSafe.createLinkedHashSet(this.extensionPoint.get().findAllBundlesIds());
	}

	@Override
	public Iterable<MiExtensionContribution> findExtensionContributions(final MiPluginId pluginId) {
		final MiKey key = pluginId.asKey();
		return this.contributionCacheMap.get(key, McCacheInitializers.<MiSet<MiExtensionContribution>>cache(new MiReference.MiInitializer<MiSet<MiExtensionContribution>>() {
			@Override
			public MiSet<MiExtensionContribution> initialize() {
				return McTypeSafe.createLinkedHashSet(McCachedExtensionPoint.this.extensionPoint.get().findExtensionContributions(
						pluginId));
			}
		}));
	}

	@Override
	public Iterable<MiExtensionContribution> findExtensionContributions(final MiKey attrName, final MiKey matchValue) {
		// The key has the form attrName#matchValue. It shares contributionCacheMap with the ALL
		// and plugin-id keys.
		final MiKey key = attrName.concat(SEPARATOR).concat(matchValue);
		return this.contributionCacheMap.get(key, McCacheInitializers.<MiSet<MiExtensionContribution>>cache(new MiReference.MiInitializer<MiSet<MiExtensionContribution>>() {
			@Override
			public MiSet<MiExtensionContribution> initialize() {
				return McTypeSafe.createLinkedHashSet(McCachedExtensionPoint.this.extensionPoint.get()
						.findExtensionContributions(attrName, matchValue));
			}
		}));
	}

	@Override
	public MiSet<T> getExtensions(final MiPluginId pluginId) {
		return this.cacheMap.get(pluginId, McCacheInitializers.<MiSet<T>>cache(new MiReference.MiInitializer<MiSet<T>>() {
			@Override
			public MiSet<T> initialize() {
				return McCachedExtensionPoint.this.extensionPoint.get().getExtensions(pluginId);
			}
		}));
	}

	@Override
	public MiOpt<T> getExtension(final MiPluginId pluginId) {
		// This entry is shared with getExtensions for the same plugin id. If getExtensions stored
		// two extensions first, this method later finds a set of size 2 and throws.
		final MiSet<T> extensions = this.cacheMap.get(pluginId, McCacheInitializers.<MiSet<T>>cache(new MiReference.MiInitializer<MiSet<T>>() {
			@Override
			public MiSet<T> initialize() {
				final MiOpt<T> extension = McCachedExtensionPoint.this.extensionPoint.get().getExtension(pluginId);
				final MiSet<T> extensions = McTypeSafe.createLinkedHashSet();
				if (extension.isDefined()) {
					extensions.add(extension.get());
				}
				return extensions;
			}
		}));
		// An empty set means none and a single element is returned. A larger set can only come
		// from the shared getExtensions entry and raises McError.
		switch (extensions.size()) {
		case 0:
			return McOpt.none();
		case 1:
			return McOpt.opt(extensions.iterator().next());
		default:
			throw McError.create("Multiple extension contributions found for '" + pluginId.asString() + "' in extension point");
		}
	}

	@Override
	public MiOpt<T> getAnyExtension() {
		final MiSet<T> anyExtension = this.cacheMap.get(ANY, this.anyCacheInitializer);
		// An empty cached set is turned into null before wrapping, so the result is an empty
		// optional.
		return McOpt.opt(anyExtension.isEmpty() ? null : anyExtension.iterator().next());
	}

	@Override
	public T getUniqueExtension() {
		final MiSet<T> uniqueExtension = this.cacheMap.get(UNIQUE, this.uniqueCacheInitializer);
		// The UNIQUE initializer adds exactly one value, so next() returns that value.
		return uniqueExtension.iterator().next();
	}

	@Override
	public Iterable<T> getAllExtensions() {
		return this.cacheMap.get(ALL, this.allCacheInitializer);
	}

	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getAllExtensionContributions() {
		final MiKey key = ALL.asKey();
		return this.contributionPairCacheMap.get(key,
				McCacheInitializers.<MiSet<MiPair<MiExtensionContribution, T>>>cache(new MiReference.MiInitializer<MiSet<MiPair<MiExtensionContribution, T>>>() {
					@Override
					public MiSet<MiPair<MiExtensionContribution, T>> initialize() {
						return McTypeSafe.createLinkedHashSet(McCachedExtensionPoint.this.extensionPoint.get()
								.getAllExtensionContributions());
					}
				}));
	}

	/**
	 * Builds attrName#matchValue, then appends #context and then #tagName, skipping each part that
	 * is undefined. With context c and no tag name this gives attrName#matchValue#c.
	 */
	private MiKey getKey(final MiKey tagName, final MiKey attrName, final MiKey matchValue, final MiKey context) {
		MiKey key = attrName.concat(SEPARATOR).concat(matchValue);
		if (context.isDefined()) {
			key = key.concat(SEPARATOR).concat(context);
		}
		if (tagName.isDefined()) {
			key = key.concat(SEPARATOR).concat(tagName);
		}
		return key;
	}

	/**
	 * Get extension contributions for the attribute given.
	 * When the attribute matches the matchValue the contribution is returned.
	 */
	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(final MiKey attrName, final MiKey matchValue) {
		// With an undefined context the key reduces to attrName#matchValue, held in
		// contributionPairCacheMap and so apart from the same text in contributionCacheMap.
		return getExtensionContributions(attrName, matchValue, McKey.<String>undefined());
	}

	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(final MiKey attrName, final MiKey matchValue, final MiKey context) {
		final MiKey key = getKey(McKey.<String>undefined(), attrName, matchValue, context);
		return this.contributionPairCacheMap.get(key,
				McCacheInitializers.<MiSet<MiPair<MiExtensionContribution, T>>>cache(new MiReference.MiInitializer<MiSet<MiPair<MiExtensionContribution, T>>>() {
					@Override
					public MiSet<MiPair<MiExtensionContribution, T>> initialize() {
						return McTypeSafe.createLinkedHashSet(McCachedExtensionPoint.this.extensionPoint.get()
								.getExtensionContributions(attrName, matchValue, context));
					}
				}));
	}

}
