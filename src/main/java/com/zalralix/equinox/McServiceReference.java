/*
 * Acquires an OSGi service on behalf of the bundle that loaded a given class, and releases it
 * again on close. get(serviceClass) only records the service type; from(fromClass) looks up that
 * class's bundle, and the constructor then resolves the bundle context, the service reference and
 * the service object, asserting each one is non-null. Use it in try-with-resources so that close()
 * ungets the reference through the same bundle context.
 */
package com.zalralix.equinox;

import com.zalralix.util.errorhandling.McAssert;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class McServiceReference<T> implements AutoCloseable {

	final BundleContext bundleContext;
	final ServiceReference<T> serviceReference;
	final T service;

	/**
	 * The three lookups must run in this order: each one needs the result of the one before it, so
	 * no context means no reference lookup, and no reference means no service object.
	 */
	private McServiceReference(Class<T> serviceClass, Bundle bundle) {
		bundleContext = bundle.getBundleContext();
		McAssert.assertNotNull(bundleContext, "Could not acquire a bundle context from '{}'", bundle.getSymbolicName());
		serviceReference = bundleContext.getServiceReference(serviceClass);
		McAssert.assertNotNull(serviceReference, "Could not acquire a service reference of type '{}' from '{}'", serviceClass, bundle.getSymbolicName());
		service = bundleContext.getService(serviceReference);
		McAssert.assertNotNull(service, "Could not acquire a service object of type '{}' from '{}'", serviceClass, bundle.getSymbolicName());
	}

	public final static class ServiceReferenceType<T> {

		private final Class<T> serviceClass;

		ServiceReferenceType(Class<T> serviceClass) {
			this.serviceClass = serviceClass;
		}

		public McServiceReference<T> from(Class<?> fromClass) {
			Bundle bundle = FrameworkUtil.getBundle(fromClass);
			McAssert.assertNotNull(bundle, "Could not acquire a bundle from '{}'", fromClass);
			return new McServiceReference<T>(serviceClass, bundle);
		}

	}

	public static <T> ServiceReferenceType<T> get(Class<T> serviceClass) {
		return new ServiceReferenceType<T>(serviceClass);
	}

	public T getService() {
		return service;
	}

	@Override
	public void close() throws Exception {
		bundleContext.ungetService(serviceReference);
	}

}
