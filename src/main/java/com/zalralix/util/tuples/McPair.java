/*
 * Immutable pair of two values, either of which may be null, comparing and hashing by both parts.
 */
package com.zalralix.util.tuples;

import java.util.Objects;

public final class McPair<A, B> implements MiPair<A, B> {

	private final A first;
	private final B second;

	private McPair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> MiPair<A, B> create(final A first, final B second) {
		return new McPair<A, B>(first, second);
	}

	@Override
	public A getFirst() {
		return this.first;
	}

	@Override
	public B getSecond() {
		return this.second;
	}

	@Override
	public boolean equals(final Object obj) {
		// Another MiPair implementation with the same parts is never equal; only McPair is.
		return obj instanceof McPair && Objects.equals(this.first, ((McPair<?, ?>) obj).first)
				&& Objects.equals(this.second, ((McPair<?, ?>) obj).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.first, this.second);
	}
}
