/*
 * Read-only pair of a first and a second value.
 */
package com.zalralix.util.tuples;

public interface MiPair<A, B> {

	A getFirst();

	B getSecond();
}
