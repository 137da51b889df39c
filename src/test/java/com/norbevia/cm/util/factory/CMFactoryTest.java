/*
 * Tests CMFactory, which takes an implementation class name from an ordered list of locators and
 * instantiates it. The tests show that the first locator returning a name wins, that a locator
 * finding nothing (unset property, missing file, resource, bundle or key) passes on to the next,
 * and that the class given to the constructor acts as a last locator that added or inserted ones
 * always stay in front of. They also cover creation through a constructor or a static factory
 * method, and cases that give null instead of throwing.
 */
package com.norbevia.cm.util.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMFactoryTest {

	/**
	 * Key read by the system-property locator; clearProperty removes it after every test so a
	 * value set in one test cannot leak into another.
	 */
	private static final String PROPERTY = "com.norbevia.test.cmfactory.impl";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperty() {
		System.clearProperty(PROPERTY);
	}

	/**
	 * The order is system property, context class loader resource, properties file, resource
	 * bundle, then the ArrayList fallback. The tests expect the classpath resource to name HashSet
	 * under contextImpl and the bundle to name Vector under bundleImpl.
	 */
	private CMFactory factoryWithAllLocators(File propFile) {
		CMFactory factory = new CMFactory("java.util.ArrayList");
		factory.addLocator(new CMFactorySystemPropLocator(PROPERTY));
		factory.addLocator(new CMFactoryContextClassLoaderLocator("cmfactory.properties", "contextImpl"));
		factory.addLocator(new CMFactoryPropFileLocator(propFile, "fileImpl"));
		factory.addLocator(new CMFactoryResourceBundleLocator("cmfactory", "bundleImpl", Locale.ROOT));
		return factory;
	}

	@Test
	public void firstLocatorThatAnswersWinsAndTheFallbackComesLast() throws Exception {
		File propFile = new File(tmp.getRoot(), "impl.properties");
		try (FileWriter out = new FileWriter(propFile)) {
			out.write("fileImpl=java.util.TreeSet\n");
		}
		System.setProperty(PROPERTY, "java.util.LinkedList");
		CMFactory factory = factoryWithAllLocators(propFile);
		// Five, because the fallback counts as a locator alongside the four added ones.
		assertEquals(5, factory.getLocatorCount());
		assertEquals(LinkedList.class, factory.newInstance().getClass());
		System.clearProperty(PROPERTY);
		// With the property gone, the context class loader locator answers next with HashSet, so
		// the file's TreeSet is never reached.
		assertEquals(HashSet.class, factory.newInstance().getClass());

		// locators that find nothing pass on to the next
		File missing = new File(tmp.getRoot(), "missing.properties");
		// The first three locators miss in turn (no such resource, no such key, no such file), so
		// the fourth supplies TreeSet.
		CMFactory fileFactory = new CMFactory("java.util.ArrayList");
		fileFactory.addLocator(new CMFactoryContextClassLoaderLocator("missing.properties", "contextImpl"));
		fileFactory.addLocator(new CMFactoryContextClassLoaderLocator("cmfactory.properties", "noSuchKey"));
		fileFactory.addLocator(new CMFactoryPropFileLocator(missing, "fileImpl"));
		fileFactory.addLocator(new CMFactoryPropFileLocator(propFile, "fileImpl"));
		assertEquals(TreeSet.class, fileFactory.newInstance().getClass());

		CMFactory bundleFactory = new CMFactory("java.util.ArrayList");
		bundleFactory.addLocator(new CMFactoryResourceBundleLocator("no.such.bundle", "bundleImpl", Locale.ROOT));
		bundleFactory.addLocator(new CMFactoryResourceBundleLocator("cmfactory", "noSuchKey", Locale.ROOT));
		// Both bundle locators miss here, so the fallback ArrayList is created; the locator added
		// afterwards still runs before the fallback and yields Vector.
		assertEquals(ArrayList.class, bundleFactory.newInstance().getClass());
		bundleFactory.addLocator(new CMFactoryResourceBundleLocator("cmfactory", "bundleImpl", Locale.ROOT));
		assertEquals(Vector.class, bundleFactory.newInstance().getClass());
	}

	@Test
	public void insertedLocatorsStayInFrontOfTheFallback() {
		CMFactory factory = new CMFactory("java.util.ArrayList");
		try {
			// In a factory holding only the fallback, index 1 is past its slot and is refused;
			// inserts may only go in front of it.
			factory.insertLocator(new CMFactorySystemPropLocator(PROPERTY), 1);
			throw new AssertionError("insert at the fallback's position");
		} catch (IndexOutOfBoundsException expected) {
		}
		// Each insert at 0 goes to the front, so LinkedList ends up ahead of Vector and wins.
		factory.insertLocator(() -> "java.util.Vector", 0);
		factory.insertLocator(() -> "java.util.LinkedList", 0);
		// A null locator is not counted: the three are the two inserted lambdas and the fallback.
		factory.addLocator(null);
		assertEquals(3, factory.getLocatorCount());
		assertEquals(LinkedList.class, factory.newInstance().getClass());
	}

	@Test
	public void createsThroughAConstructorOrAStaticFactoryMethod() {
		CMFactory builder = new CMFactory("java.lang.StringBuilder");
		// A null method name selects a constructor, here StringBuilder(String).
		assertEquals("abc", builder.newInstance(null, new Class[] {String.class}, new Object[] {"abc"}).toString());

		CMFactory integer = new CMFactory("java.lang.Integer");
		assertEquals(42, integer.newInstance("valueOf", new Class[] {String.class}, new Object[] {"42"}));
		// getFactoryMethod returns a handle that can be reused with new arguments each time.
		assertEquals(7, integer.getFactoryMethod("valueOf", new Class[] {String.class}).newInstance("7"));
		try {
			// Unlike newInstance, which gives null for a missing method, this throws a
			// RuntimeException.
			integer.getFactoryMethod("noSuchMethod", new Class[] {String.class});
			throw new AssertionError("a missing factory method");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void failuresAreLoggedAndGiveNull() {
		assertNull(new CMFactory("com.norbevia.no.SuchClass").newInstance());
		// An abstract class cannot be instantiated, so the result is null just as for an unknown
		// class.
		assertNull(new CMFactory("java.util.AbstractList").newInstance());
		CMFactory integer = new CMFactory("java.lang.Integer");
		// Integer has no constructor taking a Thread.
		assertNull(integer.newInstance(null, new Class[] {Thread.class}, new Object[] {null}));
		assertNull(integer.newInstance("noSuchMethod", new Class[] {String.class}, new Object[] {"1"}));
		// the factory method throws NumberFormatException
		assertNull(integer.newInstance("valueOf", new Class[] {String.class}, new Object[] {"x"}));
		// A Boolean argument does not fit the String parameter, so the call fails and null is
		// returned.
		assertNull(integer.newInstance("valueOf", new Class[] {String.class}, new Object[] {Boolean.TRUE}));
	}
}
