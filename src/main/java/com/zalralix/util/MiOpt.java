package com.zalralix.util;

/**
 * An optional value: defined, or none.
 */
public interface MiOpt<T> {

	boolean isDefined();

	boolean isNone();

	/**
	 * @throws com.zalralix.util.errorhandling.McError when none
	 */
	T get();

	T getElse(T other);

	/**
	 * True when both are none, or both are defined with equal values.
	 */
	boolean equalsTS(MiOpt<T> other);
}
