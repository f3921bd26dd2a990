/*
 * Runs the extension point library against a standalone extension registry made the default for
 * the JVM, fed from two contribution files under the contributors test.host and test.other. The
 * tests go from plain contribution queries through attribute, clone and class handlers to the
 * cached wrapper and the resource walk. The expected lists fix the order circle, square, oval,
 * with star found only under the special element.
 */
package com.zalralix.equinox;

import static com.zalralix.equinox.McExtensionPointManager.createClassExtensionPoint;
import static com.zalralix.equinox.McExtensionPointManager.createExtensionPoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.equinox.MiExtensionPoint.MiExtensionContribution;
import com.zalralix.equinox.MiResourceExtension.MiResourceHandler;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The registry jobs against the real extension registry in its non-OSGi mode, with the
 * contributions of registry/host.xml and registry/other.xml.
 */
class ExtensionPointTest {

	/**
	 * Classes named by impl entries in the contribution files; Star sits under the special
	 * element, not under shape.
	 */
	public static class Circle {
	}

	public static class Square {
	}

	public static class Oval {
	}

	public static class Star {
	}

	private static final MiPluginId SHAPES = id("test.host.shapes");
	private static final MiPluginId FAULTS = id("test.host.faults");
	/**
	 * Master token of the registry; adding contributions needs the same object.
	 */
	private static final Object TOKEN = new Object();

	@BeforeAll
	static void createRegistry() throws Exception {
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
		// Made the default provider so lookups that take no registry argument reach this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		for (final String name : List.of("host", "other")) {
			try (InputStream is = ExtensionPointTest.class.getResourceAsStream("/registry/" + name + ".xml")) {
				// Not persisted; the contributor names become the bundle ids that
				// contributionQueries expects.
				assertTrue(registry.addContribution(is, ContributorFactorySimple.createContributor("test." + name), false, name, null, TOKEN));
			}
		}
	}

	@Test
	void typedLookups() {
		final MiExtensionPoint<Object> shapes = createClassExtensionPoint(Object.class, SHAPES, "shape", "impl");
		// Only shape elements count, so Star under special is left out.
		assertEquals(List.of(Circle.class, Square.class, Oval.class), classes(shapes.getAllExtensions()));
		assertEquals(List.of(Oval.class), classes(shapes.getExtensions(id("oval"))));
		assertInstanceOf(Square.class, shapes.getExtension(id("square")).get());
		// star is not a shape contribution, so the lookup gives none rather than failing.
		assertTrue(shapes.getExtension(id("star")).isNone());
		// The first contribution, circle, is the one returned.
		assertInstanceOf(Circle.class, shapes.getAnyExtension().get());
		assertInstanceOf(Star.class, createClassExtensionPoint(Object.class, SHAPES, "special", "impl").getUniqueExtension());
	}

	@Test
	void singleValueLookupsRefuseSeveral() {
		final MiExtensionPoint<Object> faults = createClassExtensionPoint(Object.class, FAULTS, "shape", "impl");
		// Two contributions share the id dup: the plural lookup returns both while the single
		// lookup throws.
		assertEquals(2, faults.getExtensions(id("dup")).size());
		assertInstanceOf(Circle.class, faults.getAnyExtension().get());
		assertEquals("Multiple extension contributions found for 'dup' in extension point",
				assertThrows(McError.class, () -> faults.getExtension(id("dup"))).getMessage());
		// getUniqueExtension wants exactly one: three shapes and zero none elements both throw.
		assertTrue(assertThrows(McError.class, () -> createClassExtensionPoint(Object.class, SHAPES, "shape", "impl").getUniqueExtension())
				.getMessage().startsWith("Multiple extension contributions found for extension point: test.host.shapes"));
		assertTrue(assertThrows(McError.class, () -> createClassExtensionPoint(Object.class, SHAPES, "none", "impl").getUniqueExtension())
				.getMessage().startsWith("No matching extension contributions"));
	}

	@Test
	void contributionQueries() {
		final MiExtensionPoint<Object> plain = createExtensionPoint(SHAPES);
		// Finding contributions lists every element of the point, star included.
		assertEquals(List.of("circle", "square", "oval", "star"), ids(plain.findAllExtensionContributions()));
		assertEquals(Set.of(id("test.host"), id("test.other")), plain.findAllBundlesIds());
		final MiExtensionContribution oval = plain.findExtensionContributions(id("oval")).iterator().next();
		assertEquals(id("test.other"), oval.getBundleId());
		assertEquals(key("round"), oval.getAttrValue(key("kind")));
		// A point made from the id alone finds contributions but yields no value pairs.
		assertTrue(plain.getAllExtensionContributions().isEmpty());

		// The handler reads the name attribute of tag children, and the pattern s* takes both
		// shape and special elements.
		final MiExtensionPoint<MiKey> tags = createExtensionPoint(SHAPES, McAttrExtensionHandler.create(key("tag"), key("name")), false, key("s*"));
		assertEquals(List.of("circle", "oval"), ids(tags.findExtensionContributions(key("kind"), key("round"))));
		// Filtered by kind round, the values a and b both come from circle's two tag elements,
		// oval adding none.
		assertEquals(List.of(key("a"), key("b")), values(tags.getExtensionContributions(key("kind"), key("round"))));
	}

	@Test
	void pathElementsWithTopElementAndContext() {
		// With the top element kept and a path of any element then tag, the name filter works at
		// the tag level: the tag named c belongs to square.
		final MiExtensionPoint<MiKey> top = createExtensionPoint(SHAPES, McAttrExtensionHandler.create(key("tag"), key("name")), true, key("*"), key("tag"));
		assertEquals(List.of("square"), ids(top.findExtensionContributions(key("name"), key("c"))));
		// The trailing pattern narrows the top element: spec* keeps star's tag d, while tag
		// matches no top element.
		assertEquals(List.of(key("d")), values(top.getExtensionContributions(key("name"), key("d"), key("spec*"))));
		assertTrue(top.getExtensionContributions(key("name"), key("d"), key("tag")).isEmpty());

		final MiExtensionPoint<MiKey> deep = createExtensionPoint(SHAPES, null, false, key("*"), key("tag"));
		final List<String> names = new ArrayList<>();
		// Without a handler the configuration element of each found contribution is the tag
		// itself, not the top element.
		deep.findExtensionContributions(key("name"), key("d")).forEach(ec -> names.add(ec.getConfigurationElement().getName()));
		assertEquals(List.of("tag"), names);
	}

	@Test
	void classesAsNewInstances() {
		final MiExtensionPoint<Object> faults = createExtensionPoint(FAULTS, McClassExtensionHandler.create(Object.class, key("impl")), false, key("shape"));
		// The attribute filter yields one pair per impl entry of twice, Circle then Square.
		assertEquals(List.of(Circle.class, Square.class), classes(values(faults.getExtensionContributions(key("id"), key("twice")))));
		// Each call makes new instances.
		assertNotSame(faults.getExtensions(id("dup")).iterator().next(), faults.getExtensions(id("dup")).iterator().next());
		// The id lookup, unlike the filter, refuses two impl entries.
		assertEquals("Illegal number of 'impl' elements: found 2 but expected 1",
				assertThrows(McError.class, () -> faults.getExtensions(id("twice"))).getMessage());
		// broken cannot be instantiated; the registry's CoreException stays as the cause.
		assertInstanceOf(CoreException.class, assertThrows(McError.class, () -> faults.getExtensions(id("broken"))).getCause());
	}

	@Test
	void attributeKeys() {
		final MiExtensionPoint<MiKey> tags = createExtensionPoint(SHAPES, McAttrExtensionHandler.create(key("tag"), key("name")));
		// square has a single tag, named c.
		assertEquals(Set.of(key("c")), tags.getExtensions(id("square")));
		assertEquals(List.of(key("a"), key("b"), key("c"), key("d")), values(tags.getAllExtensionContributions()));
		// circle has two tags, a and b, so the single lookup throws.
		assertThrows(McError.class, () -> tags.getExtension(id("circle")));
	}

	@Test
	void cloneKeys() {
		// Clone handler typed as MiKey over the same tag names; it gives the same values as the
		// attribute handler.
		final MiExtensionPoint<MiKey> clones = createExtensionPoint(SHAPES, McCloneExtensionHandler.create(MiKey.class, key("tag"), key("name")));
		assertEquals(key("d"), clones.getExtension(id("star")).get());
		assertEquals(List.of(key("a"), key("b"), key("c"), key("d")), values(clones.getAllExtensionContributions()));
		assertThrows(McError.class, () -> clones.getExtension(id("circle")));
	}

	@Test
	void cachedExtensionPoint() {
		final McCachedExtensionPoint<Object> cached = McCachedExtensionPoint.create(SHAPES, McClassExtensionHandler.create(Object.class, key("impl")), false, key("shape"));
		final Iterable<Object> all = cached.getAllExtensions();
		assertEquals(List.of(Circle.class, Square.class, Oval.class), classes(all));
		// The cache returns the very Iterable and objects from the first call, where the uncached
		// class handler made new ones.
		assertSame(all, cached.getAllExtensions());
		assertSame(all.iterator().next(), cached.getExtension(id("circle")).get());
		assertEquals(List.of("circle", "oval"), ids(cached.findExtensionContributions(key("kind"), key("round"))));
		// Query results are cached per filter too.
		assertSame(cached.getExtensionContributions(key("kind"), key("round")), cached.getExtensionContributions(key("kind"), key("round")));

		final McCachedExtensionPoint<Object> special = McCachedExtensionPoint.create(createClassExtensionPoint(Object.class, SHAPES, "special", "impl"));
		// The unique extension is made once.
		assertSame(special.getUniqueExtension(), special.getUniqueExtension());

		final McCachedExtensionPoint<Object> faults = McCachedExtensionPoint.create(createClassExtensionPoint(Object.class, FAULTS, "shape", "impl"));
		assertEquals(2, faults.getExtensions(id("dup")).size());
		// Caching keeps the rule that a single lookup refuses two contributions.
		assertThrows(McError.class, () -> faults.getExtension(id("dup")));
	}

	@Test
	void resourceExtension() {
		final List<String> ids = new ArrayList<>();
		final MiResourceHandler handler = element -> {
			ids.add(element.getAttribute("id"));
			return MiResourceHandler.MeStatus.CONTINUE;
		};
		// findResourceElements hands back the handler it was given; each shape element reached it
		// in order.
		assertSame(handler, McExtensionPointManager.<MiResourceHandler>createResourceExtensionPoint(SHAPES, "shape").findResourceElements(handler));
		assertEquals(List.of("circle", "square", "oval"), ids);
		// An exception from the handler comes out as McError with the original as cause.
		final McError error = assertThrows(McError.class, () -> McExtensionPointManager.<MiResourceHandler>createResourceExtensionPoint(SHAPES, "special")
				.findResourceElements(element -> {
					throw new IllegalStateException("refused");
				}));
		assertInstanceOf(IllegalStateException.class, error.getCause());
	}

	private static MiPluginId id(final String id) {
		return McPluginId.create(id);
	}

	private static MiKey key(final String key) {
		return McKey.key(key);
	}

	private static List<Class<?>> classes(final Iterable<?> objects) {
		final List<Class<?>> classes = new ArrayList<>();
		objects.forEach(object -> classes.add(object.getClass()));
		return classes;
	}

	/**
	 * Each contribution's id text, in the order given.
	 */
	private static List<String> ids(final Iterable<MiExtensionContribution> contributions) {
		final List<String> ids = new ArrayList<>();
		contributions.forEach(ec -> ids.add(ec.getContributionId().asString()));
		return ids;
	}

	/**
	 * Keeps only the values, dropping the contributions.
	 */
	private static <T> List<T> values(final Iterable<MiPair<MiExtensionContribution, T>> pairs) {
		final List<T> values = new ArrayList<>();
		pairs.forEach(pair -> values.add(pair.getSecond()));
		return values;
	}
}
