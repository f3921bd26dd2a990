/*
 * Turns the child configuration elements of an extension contribution that carry a fixed element
 * name into keys, each read from one fixed attribute. A handler is built through create with both
 * names. The extension machinery then calls one of two methods. The many-results method collects
 * one key per matching child. The single-result method allows at most one matching child. Both
 * look up the same children and read the same attribute, so they differ only in how they treat the
 * number of matches.
 */
package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;

import org.eclipse.core.runtime.IConfigurationElement;

public class McAttrExtensionHandler implements MiExtensionPointHandler<MiKey> {

	private final MiKey elementName;
	private final MiKey attrName;

	private McAttrExtensionHandler(final MiKey elementName, final MiKey attrName) {
		this.elementName = elementName;
		this.attrName = attrName;
	}

	public static MiExtensionPointHandler<MiKey> create(final MiKey element, final MiKey attr) {
		return new McAttrExtensionHandler(element, attr);
	}

	@Override
	public MiCollection<MiKey> handleExtensionContributions(final MiExtensionPoint.MiExtensionContribution ec) {
		// getChildren returns only the direct children whose name equals elementName, so an empty
		// array means the contribution has no such element.
		final IConfigurationElement[] elements = ec.getConfigurationElement().getChildren(this.elementName.asString());

		switch (elements.length) {
		case 0:
			return McTypeSafe.<MiKey>emptyCollection();
		default:
			final MiCollection<MiKey> col = McTypeSafe.<MiKey>collection();
			for (final IConfigurationElement element : elements) {
				// getAttribute returns null when the child does not define the attribute, and that
				// value is handed to McKey.key as it is.
				final String attribute = element.getAttribute(this.attrName.asString());
				final MiKey attr = McKey.key(attribute);
				col.add(attr);
			}
			return col;
		}
	}

	@Override
	public MiOpt<MiKey> handleExtensionContribution(final MiExtensionPoint.MiExtensionContribution ec) {
		final IConfigurationElement[] elements = ec.getConfigurationElement().getChildren(this.elementName.asString());

		// Zero children gives none and one child gives its key. Two or more children raise McError
		// with the count, so three children report "found 3 but expected 1".
		switch (elements.length) {
		case 0:
			return McOpt.<MiKey>none();
		case 1:
			final IConfigurationElement element = elements[0];
			final String attribute = element.getAttribute(this.attrName.asString());
			final MiKey attr = McKey.key(attribute);
			return McOpt.<MiKey>opt(attr);
		default:
			throw McError.create("Illegal number of '" + this.elementName + "' elements: found "
					+ elements.length + " but expected 1");
		}
	}
}
