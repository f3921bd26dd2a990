/*
 * Converts one contribution either into an optional single extension or into a collection, for
 * elements that yield several.
 */
package com.zalralix.equinox;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiCollection;

public interface MiExtensionPointHandler<T> {

	MiOpt<T> handleExtensionContribution(MiExtensionPoint.MiExtensionContribution ec);

	MiCollection<T> handleExtensionContributions(MiExtensionPoint.MiExtensionContribution ec);
}
