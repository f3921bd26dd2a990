/*
 * Creates objects from class names given in child elements of an extension contribution and casts
 * each one to a target type. create fixes the child element name and the attribute that holds the
 * class name, which defaults to "class". The many-results method makes one instance per matching
 * child. The single-result method allows zero or one matching child. Both turn CoreException into
 * McError with its message and the original cause.
 */
package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class McClassExtensionHandler<T> implements MiExtensionPointHandler<T> {

	private final Class<T> targetClass;
	private final MiKey classElement;
	private final MiKey classAttr;
	private static final MiKey CLASS = McKey.key("class");

	private McClassExtensionHandler(final Class<T> targetClass,
			final MiKey classElement,
			final MiKey classAttr) {
		this.targetClass = targetClass;
		this.classElement = classElement;
		this.classAttr = classAttr;
	}

	public static <T> MiExtensionPointHandler<T> create(final Class<T> targetClass, final MiKey classElement) {
		return new McClassExtensionHandler<T>(targetClass, classElement, CLASS);
	}

	public static <T> MiExtensionPointHandler<T> create(final Class<T> targetClass, final MiKey classElement, final MiKey attrName) {
		return new McClassExtensionHandler<T>(targetClass, classElement, attrName);
	}

	@Override
	public MiCollection<T> handleExtensionContributions(final MiExtensionPoint.MiExtensionContribution ec) {
		try {
			// Only direct children whose name equals classElement are used.
			final IConfigurationElement[] classElements = ec.getConfigurationElement().getChildren(this.classElement.asString());

			switch (classElements.length) {
			case 0:
				return McTypeSafe.<T>collection();
			default:
				final MiCollection<T> col = McTypeSafe.<T>collection();
				for (final IConfigurationElement element : classElements) {
					// createExecutableExtension loads the named class through the contributing
					// bundle and builds a new instance on each call. Class.cast throws
					// ClassCastException when that instance is not a T. If any child fails, the
					// whole call fails and the instances already made are not returned.
					col.add(this.targetClass.cast(element.createExecutableExtension(this.classAttr.asString())));
				}
				return col;
			}

		} catch (final CoreException ex) {
			throw McError.create("Error in class extension point: " + ex.getMessage(), ex);
		}
	}

	@Override
	public MiOpt<T> handleExtensionContribution(final MiExtensionPoint.MiExtensionContribution ec) {
		try {
			final IConfigurationElement[] classElements = ec.getConfigurationElement().getChildren(this.classElement.asString());

			// Zero children gives none and one gives its instance. Two or more raise McError
			// before any class is loaded, so two children report "found 2 but expected 1".
			switch (classElements.length) {
			case 0:
				return McOpt.<T>none();
			case 1:
				return McOpt.<T>opt(this.targetClass.cast(classElements[0].createExecutableExtension(this.classAttr.asString())));
			default:
				throw McError.create("Illegal number of '" + this.classElement + "' elements: found "
						+ classElements.length + " but expected 1");
			}
		} catch (final CoreException ex) {
			// The CoreException message is copied into the McError text, and the exception is also
			// kept as the cause.
			throw McError.create("Error in class extension point: " + ex.getMessage(), ex);
		}
	}
}
