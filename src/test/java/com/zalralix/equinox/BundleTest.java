/*
 * Starts an embedded OSGi framework from the first FrameworkFactory on the class path, installs
 * three bundles into it, and checks file reading, finding a class's bundle and calling class,
 * signer certificates and holding a service for a block. The framework and bundles are shared by
 * all tests, created once before them and stopped once after.
 */
package com.zalralix.equinox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The bundle jobs in a real embedded Equinox framework. target/test-classes is installed as the
 * bundle test.classes, which imports the library's packages from the system bundle.
 */
class BundleTest {

	/** SHA-1 of the signer's public key, worked out with keytool -exportcert and openssl. */
	private static final String SIGNER_FINGERPRINT = "fc7059409e49dfa3de3d6ade353b834212250222";

	private static Framework framework;
	private static Bundle classes;
	private static Bundle files;
	private static Bundle signed;
	/** A class of test.classes, loaded through that bundle. */
	private static Class<?> caller;

	@BeforeAll
	static void startFramework() throws Exception {
		// Storage is wiped on first init so bundles from an earlier run don't linger, and the
		// system bundle exports the library's packages so test.classes resolves them to the
		// class-path classes the tests use.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				"org.osgi.framework.storage", "target/osgi-storage",
				"org.osgi.framework.storage.clean", "onFirstInit",
				"org.osgi.framework.system.packages.extra", "com.zalralix.equinox,com.zalralix.util"));
		framework.start();
		classes = install("");
		// Started so the bundle is active and has a BundleContext; the service test expects it as
		// the using bundle.
		classes.start();
		caller = classes.loadClass("com.zalralix.equinox.probe.Caller");
		files = install("bundles/files");
		signed = install("bundles/signed.jar");
	}

	private static Bundle install(final String path) throws Exception {
		final File file = new File("target/test-classes", path).getAbsoluteFile();
		// Directories go in by reference, used in place rather than copied, so install("")
		// installs target/test-classes itself; jars install from their plain file URI.
		return framework.getBundleContext().installBundle((file.isDirectory() ? "reference:" : "") + file.toURI());
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		// Waits up to ten seconds for the shutdown to finish.
		framework.waitForStop(10000);
	}

	@Test
	void filesOfABundle() throws Exception {
		assertEquals("Hello from a bundle\n", McBundleFileUtil.readTextFile(files, new Path("hello.txt")));
		assertArrayEquals("greeting=Hello\n".getBytes(StandardCharsets.US_ASCII), McBundleFileUtil.readFile(files, new Path("messages.properties")));
		try (InputStream is = McBundleFileUtil.openStream(files, "hello.txt")) {
			assertEquals('H', is.read());
		}
		assertEquals("Hello", McBundleFileUtil.getPropertyResourceBundle(files, new Path("messages.properties")).getString("greeting"));
		assertThrows(McError.class, () -> McBundleFileUtil.readFile(files, new Path("missing.txt")));
		assertThrows(McError.class, () -> McBundleFileUtil.getPropertyResourceBundle(files, new Path("missing.properties")));
	}

	@Test
	void bundleAndCallersOfAClass() throws Exception {
		// String comes from the boot loader, not from a bundle, so no bundle is found.
		assertSame(classes, McBundleClassUtil.getBundleFromClass(caller).get());
		assertTrue(McBundleClassUtil.getBundleFromClass(String.class).isNone());
		final Object callerOfBundle = ((Supplier<?>) caller.getDeclaredConstructor().newInstance()).get();
		// Caller asks through Inner, so both frames of test.classes are skipped and the first
		// class outside that bundle, this test, is expected.
		assertSame(BundleTest.class, ((MiOpt<?>) callerOfBundle).get());
		assertTrue(McBundleClassUtil.getCallerOfBundle(String.class).isNone());
	}

	@Test
	void signersOfABundle() throws Exception {
		final Map<X509Certificate, List<X509Certificate>> all = McBundleClassUtil.getCertificatesFromBundle(signed).getAll();
		assertEquals(1, all.size());
		final X509Certificate signer = all.keySet().iterator().next();
		assertEquals("CN=Test Signer", signer.getSubjectX500Principal().getName());
		assertEquals(SIGNER_FINGERPRINT, McBundleClassUtil.calculateFingerprint(signer));
		assertTrue(McBundleClassUtil.getCertificatesFromBundle(signed).getTrusted().isEmpty());
		// Unsigned bundles, as a directory or through a loaded class, give empty maps.
		assertTrue(McBundleClassUtil.getCertificatesFromBundle(files).getAll().isEmpty());
		assertTrue(McBundleClassUtil.getCertificatesFromClass(caller).get().getAll().isEmpty());
	}

	@Test
	void serviceHeldForABlock() throws Exception {
		final Runnable service = () -> {
		};
		// Registered by the system bundle, so while the reference is open the only using bundle is
		// the one caller belongs to.
		final ServiceRegistration<Runnable> registration = framework.getBundleContext().registerService(Runnable.class, service, null);
		try (McServiceReference<Runnable> reference = McServiceReference.get(Runnable.class).from(caller)) {
			assertSame(service, reference.getService());
			assertEquals(List.of(classes), List.of(registration.getReference().getUsingBundles()));
		}
		// Closing the reference released the service, which leaves no using bundles at all.
		assertNull(registration.getReference().getUsingBundles());
		registration.unregister();
		// No Thread service is registered; the error message names the missing class.
		final McError error = assertThrows(McError.class, () -> McServiceReference.get(Thread.class).from(caller));
		assertTrue(error.getMessage().contains("java.lang.Thread"), error.getMessage());
	}
}
