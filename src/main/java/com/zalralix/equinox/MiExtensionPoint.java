/*
 * Read access to one extension point. The get methods return extension objects produced by a
 * handler, while the find methods return raw contributions before any handler runs.
 * MiExtensionContribution exposes a selected registry element's contribution id, contributing
 * bundle id, any named attribute and the underlying IConfigurationElement.
 */
package com.zalralix.equinox;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.core.runtime.IConfigurationElement;

public interface MiExtensionPoint<T> {

	MiSet<T> getExtensions(MiPluginId pluginId);

	MiOpt<T> getExtension(MiPluginId pluginId);

	MiOpt<T> getAnyExtension();

	/**
	 * In McTypedExtensionPoint this throws when zero or more than one contribution yields an
	 * extension, instead of returning an empty value.
	 */
	T getUniqueExtension();

	Iterable<T> getAllExtensions();

	MiSet<MiPair<MiExtensionContribution, T>> getAllExtensionContributions();

	MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(MiKey attrName, MiKey matchValue);

	MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(MiKey attrName, MiKey matchValue, MiKey context);

	// find extension contributions (not the handled extensions)

	Iterable<MiExtensionContribution> findExtensionContributions(MiPluginId pluginId);

	Iterable<MiExtensionContribution> findExtensionContributions(MiKey attrName, MiKey matchValue);

	Iterable<MiExtensionContribution> findAllExtensionContributions();

	MiSet<MiPluginId> findAllBundlesIds();

	/**
	 * Represents the element in the extension point for a given extension
	 */
	interface MiExtensionContribution {
		MiPluginId getContributionId();

		MiPluginId getBundleId();

		MiKey getAttrValue(MiKey attrName);

		IConfigurationElement getConfigurationElement();
	}

}
