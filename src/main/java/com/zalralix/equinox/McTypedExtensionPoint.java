/*
 * Reads one extension point from the Eclipse extension registry and turns the elements it selects
 * into extension objects through an optional handler. Every query goes through
 * findExtensionContributions(attrName, matchValue, context). That method walks each top-level
 * element down a path of element names, can filter the last element by an attribute value, and
 * wraps each match as McExtensionContribution. The get methods hand each contribution to the
 * handler, then collect the results, pick one, or enforce uniqueness. The registry is fetched
 * again on each query; the only state is the fixed configuration set in the constructor.
 */
package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Encapsulates access to an extension point.
 * T is the extension type provided by the extension point
 */
public final class McTypedExtensionPoint<T> implements MiExtensionPoint<T>, MiExtensionPointHandler<T> {
	private final MiPluginId extensionPointId;

	/**
	 * Names matched level by level from a top-level element downward. When this is empty, every
	 * top-level element is selected as it is and the attribute filter is never applied.
	 */
	private final MiList<MiKey> pathElements;
	private final MiOpt<MiExtensionPointHandler<T>> handler;
	/**
	 * When true, a match deep in the path adds the top-level element it was reached from, so that
	 * top element is added once for each descendant that matches.
	 */
	private final boolean returnTopElement;

	protected McTypedExtensionPoint(MiPluginId extensionPointId, MiExtensionPointHandler<T> handler, boolean returnTopElement, MiKey... pathElements) {
		this.extensionPointId = extensionPointId;
		this.returnTopElement = returnTopElement;
		this.pathElements = McTypeSafe.convertList(Arrays.asList(pathElements));
		this.handler = McOpt.opt(handler);
	}

	protected McTypedExtensionPoint(MiPluginId extensionPointId) {
		this.extensionPointId = extensionPointId;
		this.returnTopElement = false;
		this.pathElements = McTypeSafe.createArrayList();
		this.handler = McOpt.none();
	}

	/**
	 * Acts as its own handler, so query methods need no null checks; with no handler, every
	 * contribution yields nothing.
	 */
	@Override
	public MiOpt<T> handleExtensionContribution(MiExtensionContribution ec) {
		if(handler.isNone()) {
			return McOpt.none();
		} else {
			return handler.get().handleExtensionContribution(ec);
		}
	}

	@Override
	public MiCollection<T> handleExtensionContributions(MiExtensionContribution ec) {
		if(handler.isNone()) {
			return McTypeSafe.emptyCollection();
		} else {
			return handler.get().handleExtensionContributions(ec);
		}
	}

	@Override
	public MiSet<T> getExtensions(MiPluginId pluginId) {
		Iterable<MiExtensionContribution> extensionElements = findExtensionContributions(pluginId);
		return getExtensions(extensionElements);
	}

	/**
	 * The LinkedHashSet keeps registry order and drops an extension equal to an earlier one;
	 * contributions whose handler returns none are skipped.
	 */
	private MiSet<T> getExtensions(Iterable<MiExtensionContribution> extensionElements) {
		MiSet<T> extensions = McTypeSafe.createLinkedHashSet();
		for(MiExtensionContribution ec: extensionElements) {
			MiOpt<T> optExtension = handleExtensionContribution(ec);
			if(optExtension.isDefined()) {
				T extension = optExtension.get();
				extensions.add(extension);
			}
		}
		return extensions;
	}

	@Override
	public MiOpt<T> getExtension(MiPluginId pluginId) {
		Iterable<MiExtensionContribution> extensionElements = findExtensionContributions(pluginId);
		MiOpt<T> extension = McOpt.none();
		// The check sees the previous handled result, not the previous contribution. With A
		// yielding none and then B yielding x, the result is x; with A yielding x followed by any
		// B, it throws. Otherwise the last contribution's result is returned.
		for(MiExtensionContribution ec : extensionElements) {
			if(extension.isDefined()) {
				throw McError.create("Multiple extension contributions found for '" + pluginId.asString() + "' in extension point");
			}
			extension = handleExtensionContribution(ec);
		}
		return extension;
	}

	@Override
	public MiOpt<T> getAnyExtension() {
		Iterable<MiExtensionContribution> extensionContributions = findAllExtensionContributions();
		for(MiExtensionContribution ec: extensionContributions) {
			MiOpt<T> optExtension = handleExtensionContribution(ec);
			if(optExtension.isDefined()) {
				return optExtension;
			}
		}
		return McOpt.none();
	}

	@Override
	public T getUniqueExtension() {
		// Exactly one contribution may yield an extension: a second one throws inside the loop,
		// and none throws after it.
		Iterable<MiExtensionContribution> extensionContributions = findAllExtensionContributions();
		T result = null;
		for(MiExtensionContribution ec: extensionContributions) {
			MiOpt<T> extension = handleExtensionContribution(ec);
			if(extension.isDefined()) {
				if(result == null) {
					result = extension.get();
				} else {
					throw McError.create("Multiple extension contributions found for extension point: " + toString());
				}
			}
		}
		if(result != null) {
			return result;
		} else {
			throw McError.create("No matching extension contributions for extension point: " + toString());
		}
	}

	@Override
	public Iterable<T> getAllExtensions() {
		Iterable<MiExtensionContribution> extensionElements = findAllExtensionContributions();
		return getExtensions(extensionElements);
	}

	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getAllExtensionContributions() {
		return getExtensionContributions(McKey.undefined(), McKey.undefined());
	}

	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(MiKey attrName, MiKey matchValue) {
		return getExtensionContributions(attrName, matchValue, McKey.undefined());
	}

	@Override
	public MiSet<MiPair<MiExtensionContribution, T>> getExtensionContributions(MiKey attrName, MiKey matchValue, MiKey context) {
		MiSet<MiPair<MiExtensionContribution, T>> extensionContributionList = McTypeSafe.createLinkedHashSet();
		MiList<MiExtensionContribution> extensionElements = findExtensionContributions(attrName, matchValue, context);
		for(MiExtensionContribution ec: extensionElements) {
			// Uses the handler's collection method, so one contribution can pair with several
			// extensions; the set drops pairs that are equal.
			MiCollection<T> extensions = handleExtensionContributions(ec);
			for(T t : extensions) {
				extensionContributionList.add(McPair.create(ec, t));
			}
		}
		return extensionContributionList;
	}

	@Override
	public MiList<MiExtensionContribution> findExtensionContributions(MiKey attrName, MiKey matchValue) {
		return findExtensionContributions(attrName, matchValue, McKey.undefined());
	}

	private MiList<MiExtensionContribution> findExtensionContributions(MiKey attrName, MiKey matchValue, MiKey context) {
		MiList<MiExtensionContribution> extensionElements = McTypeSafe.createArrayList();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		for(IConfigurationElement ce: registry.getConfigurationElementsFor(extensionPointId.asString())) {

			for(IConfigurationElement element : findElementPaths(ce, attrName, matchValue)) {
				// A defined context keeps only matched elements whose name is like it; with
				// returnTopElement, the name tested is the top-level element's.
				if(context.isUndefined() || context.isLike(element.getName())) {
					extensionElements.add(new McExtensionPointManager.McExtensionContribution(element));
				}
			}
		}
		return extensionElements;
	}

	@Override
	public MiSet<MiPluginId> findAllBundlesIds() {
		// Uses contributor names of top-level elements only, with no path or attribute filtering;
		// the HashSet has no order.
		MiSet<MiPluginId> bundles = McTypeSafe.createHashSet();
		IExtensionRegistry registry = RegistryFactory.getRegistry();

		for(IConfigurationElement ce: registry.getConfigurationElementsFor(extensionPointId.asString())) {
			bundles.add(McPluginId.create(ce.getContributor().getName()));
		}
		return bundles;
	}

	@Override
	public Iterable<MiExtensionContribution> findAllExtensionContributions() {
		return findExtensionContributions(McKey.undefined(), McKey.undefined());
	}

	@Override
	public Iterable<MiExtensionContribution> findExtensionContributions(MiPluginId pluginId) {
		MiList<MiExtensionContribution> extensionElements = McTypeSafe.createArrayList();
		Iterable<MiExtensionContribution> allExtensionElements = findAllExtensionContributions();
		for(MiExtensionContribution ec : allExtensionElements) {
			// Compares the element's id attribute, not the contributing bundle, after scanning
			// every path match.
			if(ec.getContributionId().equalsTS(pluginId)) {
				extensionElements.add(ec);
			}
		}
		return extensionElements;
	}

	@Override
	public String toString() {
		return extensionPointId.asString() + (pathElements != null ? ("/" + pathElements) : "");
	}

	private MiList<IConfigurationElement> findElementPaths(IConfigurationElement ce, MiKey attrName, MiKey attrMatch) {
		return findElementPaths(ce, ce, attrName, attrMatch, pathElements, 0);
	}

	private void addElement(MiList<IConfigurationElement> elements, IConfigurationElement ceTop, IConfigurationElement ce) {
		if(returnTopElement) {
			elements.add(ceTop);
		} else {
			elements.add(ce);
		}
	}

	private static MiKey getValue(IConfigurationElement ce, MiKey attrName) {
		return McKey.key(ce.getAttribute(attrName.asString()));
	}

	/**
	 * Recursive walk with pathElements [extension, class]. A top element named like "extension" is
	 * not the last step, so each of its children is visited at index 1. A child named like "class"
	 * is the last step, so it is filtered by attribute and added. A top element with any other
	 * name adds nothing.
	 */
	private MiList<IConfigurationElement> findElementPaths(IConfigurationElement ceTop, IConfigurationElement ce, MiKey attrName, MiKey attrMatch, MiList<MiKey> pathElementList, int pathIndex) {
		MiList<IConfigurationElement> elements = McTypeSafe.createArrayList();
		if(pathIndex >= pathElementList.size()) {
			addElement(elements, ceTop, ce);
		} else {
			MiKey pathElementName = pathElementList.get(pathIndex);
			final String name = ce.getName();
			if(pathElementName.isLike(name)) {
				if(pathIndex + 1 != pathElementList.size()) {
					for(IConfigurationElement element : ce.getChildren()) {
						elements.addAll(findElementPaths(ceTop, element, attrName, attrMatch, pathElementList, pathIndex + 1));
					}
				} else {
					final MiKey attributeValue = getValue(ce, attrName);
					// The attribute filter applies only at the last path element: an undefined
					// attrName accepts all, otherwise the attribute must exist and equal
					// attrMatch.
					if(attrName.isUndefined() || (attributeValue.isDefined() && attributeValue.equalsTS(attrMatch))) {
						addElement(elements, ceTop, ce);
					}
				}
			}
		}
		return elements;
	}

}
