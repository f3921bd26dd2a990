/*
 * Runs when Equinox starts this bundle: it builds a Greeter extension point over the greeter
 * elements of GREETERS and prints every greeting, then only those whose language attribute is en.
 * It then fetches the french contribution through a cached wrapper, walks the same elements as
 * resources, reads hello.txt from the bundle and counts the point's extensions through the
 * registry service. Stopping bundle 0, the system bundle, at the end shuts the whole framework
 * down.
 */
package com.zalralix.equinox.example;

import com.zalralix.equinox.McBundleFileUtil;
import com.zalralix.equinox.McCachedExtensionPoint;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.McServiceReference;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.equinox.MiExtensionPoint.MiExtensionContribution;
import com.zalralix.equinox.MiResourceExtension.MiResourceHandler;
import com.zalralix.util.McKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.tuples.MiPair;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Uses the library as a plug-in does when Equinox starts this bundle, and prints what comes back.
 */
public class Activator implements BundleActivator {

	private static final MiPluginId GREETERS = McPluginId.create("com.zalralix.equinox.example.greeters");

	@Override
	public void start(final BundleContext context) throws Exception {
		// Each greeter element of the point gives one Greeter, made from the class its impl
		// attribute names.
		final MiExtensionPoint<Greeter> greeters = McExtensionPointManager.createClassExtensionPoint(Greeter.class, GREETERS, "greeter", "impl");
		for (final Greeter greeter : greeters.getAllExtensions()) {
			System.out.println("extension: " + greeter.greet("Equinox"));
		}
		// Only contributions whose language attribute is en; each pair carries the contribution,
		// for its id, and its Greeter.
		for (final MiPair<MiExtensionContribution, Greeter> pair : greeters.getExtensionContributions(McKey.key("language"), McKey.key("en"))) {
			System.out.println("language en: " + pair.getFirst().getContributionId() + " says " + pair.getSecond().greet("Equinox"));
		}

		final McCachedExtensionPoint<Greeter> cached = McCachedExtensionPoint.create(greeters);
		// get throws McError when no contribution has the id french, which makes start fail.
		System.out.println("cached french: " + cached.getExtension(McPluginId.create("french")).get().greet("Equinox"));

		McExtensionPointManager.createResourceExtensionPoint(GREETERS, "greeter").findResourceElements(element -> {
			System.out.println("resource element: " + element.getAttribute("id") + " from " + element.getContributor().getName());
			// CONTINUE lets the walk go on to the next greeter element.
			return MiResourceHandler.MeStatus.CONTINUE;
		});

		// trim drops surrounding white space such as the file's final newline.
		System.out.println("file: " + McBundleFileUtil.readTextFile(context.getBundle(), new Path("hello.txt")).trim());

		// The reference is looked up for Activator's bundle and given back when the block closes.
		try (McServiceReference<IExtensionRegistry> registry = McServiceReference.get(IExtensionRegistry.class).from(Activator.class)) {
			System.out.println("service: " + IExtensionRegistry.class.getSimpleName() + " with "
					+ registry.getService().getExtensionPoint(GREETERS.asString()).getExtensions().length + " extension of " + GREETERS);
		}
		// Done: stop the framework, which Equinox's launcher otherwise keeps running (its main sets
		// osgi.noShutdown, whatever config.ini says).
		context.getBundle(0).stop();
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}
}
