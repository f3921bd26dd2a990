/*
 * A standard Set that is also the library's collection type.
 */
package com.zalralix.util.typesafe;

import java.util.Set;

public interface MiSet<T> extends MiCollection<T>, Set<T> {
}
