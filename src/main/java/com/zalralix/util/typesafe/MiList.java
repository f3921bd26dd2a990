/*
 * A standard List that is also the library's collection type.
 */
package com.zalralix.util.typesafe;

import java.util.List;

public interface MiList<T> extends MiCollection<T>, List<T> {
}
