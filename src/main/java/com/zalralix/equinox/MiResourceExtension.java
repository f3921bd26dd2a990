package com.zalralix.equinox;

import org.eclipse.core.runtime.IConfigurationElement;

public interface MiResourceExtension<T extends MiResourceExtension.MiResourceHandler> {

	/**
	 * Scans the extension registry for resource elements and passes them to the given handler.
	 * @return the given handler.
	 */
	T findResourceElements(T handler);

	/**
	 * Interface to be used for converting a set of configuration elements into a single object
	 *
	 */
	interface MiResourceHandler {

		/**
		 * Called once for each matching top-level element. McExtensionPointManager does not read
		 * the returned status.
		 */
		MeStatus addConfigurationElement(IConfigurationElement element);

		enum MeStatus {
			CONTINUE,
			STOP
		}
	}

}
