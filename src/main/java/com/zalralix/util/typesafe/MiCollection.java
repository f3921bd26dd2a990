/*
 * A standard Collection under the library's own collection type.
 */
package com.zalralix.util.typesafe;

import java.util.Collection;

public interface MiCollection<T> extends Collection<T> {
}
