package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/*
 * Manages extensions points for zalralix-equinox components
 *
 */
public final class McExtensionPointManager {

	private static final String ID_ATTR_NAME = "id";

	private McExtensionPointManager() {
		// no public constructor - must use the static methods
	}

	/**
	 * Wraps one registry configuration element. The contribution id comes from its "id" attribute
	 * and the bundle id from the name of the contributing bundle.
	 */
	public static class McExtensionContribution implements MiExtensionPoint.MiExtensionContribution {
		private final IConfigurationElement ce;

		public McExtensionContribution(IConfigurationElement ce) {
			this.ce = ce;
		}

		@Override
		public MiPluginId getBundleId() {
			return McPluginId.create(ce.getContributor().getName());
		}

		@Override
		public MiPluginId getContributionId() {
			return McPluginId.create(ce.getAttribute(ID_ATTR_NAME));
		}

		@Override
		public MiKey getAttrValue(MiKey attrName) {
			return McKey.key(ce.getAttribute(attrName.asString()));
		}

		@Override
		public IConfigurationElement getConfigurationElement() {
			return this.ce;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("(id:");
			sb.append(this.getContributionId());
			sb.append(" element:");
			sb.append(this.ce);
			sb.append(")");
			return sb.toString();
		}
	}

	/**
	 * Path elements are matched level by level from each top-level element down. With
	 * returnTopElement set, the top-level element of a match is handed to the handler rather than
	 * the deepest matched element.
	 */
	public static <T> MiExtensionPoint<T> createExtensionPoint(MiPluginId extensionPointId, MiExtensionPointHandler<T> handler, boolean returnTopElement, MiKey... pathElements) {
		return new McTypedExtensionPoint<T>(extensionPointId, handler, returnTopElement, pathElements);
	}

	/**
	 * With no path elements, every top-level configuration element of the extension point reaches
	 * the handler.
	 */
	public static <T> MiExtensionPoint<T> createExtensionPoint(MiPluginId extensionPointId, MiExtensionPointHandler<T> handler) {
		return new McTypedExtensionPoint<T>(extensionPointId, handler, false);
	}

	/**
	 * Creates an extension point without a handler.
	 */
	public static <T> MiExtensionPoint<T> createExtensionPoint(MiPluginId extensionPointId) {
		return new McTypedExtensionPoint<T>(extensionPointId);
	}

	public static <T> MiExtensionPoint<T> createClassExtensionPoint(Class<T> targetClass, MiPluginId extensionPointId, String extensionElement, String classElement) {
		// Only top-level elements named extensionElement match, and the handler instantiates the
		// "class" attribute of their children named classElement.
		return new McTypedExtensionPoint<T>(extensionPointId, McClassExtensionHandler.create(targetClass, McKey.key(classElement)), false, McKey.key(extensionElement));
	}

	/**
	 * Creates a resource extension for the given extensionPointId and extension element name.
	 * Only the top-level configuration elements of the extension point whose name equals
	 * the extension element are passed to the handler.
	 * @return the resource extension which can be used for fetching configuration elements
	 */
	public static <T extends MiResourceExtension.MiResourceHandler> MiResourceExtension<T> createResourceExtensionPoint(final MiPluginId extensionPointId, final String extensionElement) {
		return new MiResourceExtension<T>() {

			@Override
			public T findResourceElements(T handler) {
				IExtensionRegistry registry = RegistryFactory.getRegistry();
				try {
					for(IConfigurationElement ce: registry.getConfigurationElementsFor(extensionPointId.asString())) {
						// Only top-level elements are compared, and children are not scanned.
						// Every matching element is passed, whatever status the handler returns.
						if(ce.getName().equals(extensionElement)) {
							handler.addConfigurationElement(ce);
						}
					}
					return handler;
				} catch(Exception e) {
					// An exception from the registry or the handler is rethrown as McError with
					// the original as its cause.
					throw McError.create(e.getMessage(), e);
				}
			}
		};
	}

}
