/*
 * Factories for mutable Java collections that also carry the library's Mi collection types, by way
 * of private subclasses that add nothing but the interface.
 */
package com.zalralix.util.typesafe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class McTypeSafe {

	private McTypeSafe() {
	}

	private static final class McArrayList<T> extends ArrayList<T> implements MiList<T> {
		private static final long serialVersionUID = 1L;

		McArrayList(final Collection<? extends T> elements) {
			super(elements);
		}
	}

	private static final class McHashSet<T> extends HashSet<T> implements MiSet<T> {
		private static final long serialVersionUID = 1L;
	}

	private static final class McLinkedHashSet<T> extends LinkedHashSet<T> implements MiSet<T> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Each call returns a new empty list, as does emptyCollection.
	 */
	public static <T> MiCollection<T> collection() {
		return createArrayList();
	}

	public static <T> MiCollection<T> emptyCollection() {
		return createArrayList();
	}

	public static <T> MiList<T> createArrayList() {
		return new McArrayList<T>(List.of());
	}

	public static <T> MiList<T> convertList(final List<T> list) {
		// The copy constructor takes the list's elements, so later changes to either side don't
		// show in the other.
		return new McArrayList<T>(list);
	}

	/**
	 * Keeps insertion order.
	 */
	public static <T> MiSet<T> createLinkedHashSet() {
		return new McLinkedHashSet<T>();
	}

	/**
	 * Adds in iteration order; a repeated element keeps its first position.
	 */
	public static <T> MiSet<T> createLinkedHashSet(final Iterable<? extends T> elements) {
		final MiSet<T> set = createLinkedHashSet();
		for (final T element : elements) {
			set.add(element);
		}
		return set;
	}

	public static <T> MiSet<T> createHashSet() {
		return new McHashSet<T>();
	}
}
