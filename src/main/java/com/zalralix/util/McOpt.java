/*
 * Optional value in which null means none, so opt(null) and none() give equal results; get throws
 * McError on none while getElse falls back to its argument.
 */
package com.zalralix.util;

import com.zalralix.util.errorhandling.McError;

public final class McOpt<T> implements MiOpt<T> {

	private final T value;

	private McOpt(final T value) {
		this.value = value;
	}

	public static <T> MiOpt<T> none() {
		return new McOpt<T>(null);
	}

	/**
	 * A null value gives none.
	 */
	public static <T> MiOpt<T> opt(final T value) {
		return new McOpt<T>(value);
	}

	@Override
	public boolean isDefined() {
		return this.value != null;
	}

	@Override
	public boolean isNone() {
		return this.value == null;
	}

	@Override
	public T get() {
		if (this.value == null) {
			throw McError.create("No value defined");
		}
		return this.value;
	}

	@Override
	public T getElse(final T other) {
		return this.value != null ? this.value : other;
	}

	@Override
	public boolean equalsTS(final MiOpt<T> other) {
		// Two nones are equal; a defined value compares with equals against the other's value.
		return isNone() ? other.isNone() : other.isDefined() && this.value.equals(other.get());
	}
}
