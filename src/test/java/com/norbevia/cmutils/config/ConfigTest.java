/*
 * Tests ConfigurableClassProperties, which reads typed settings from system properties named by a
 * class's full name, a dot and the property name, and NorbeviaConfigParser, which pulls the item
 * URIs out of a contentManagers XML document. The four properties are cleared after each test so
 * values cannot leak between tests.
 */
package com.norbevia.cmutils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class ConfigTest {

	/**
	 * Keys therefore look like com.norbevia.cmutils.config.ConfigTest.count.
	 */
	private static final String PREFIX = ConfigTest.class.getName() + ".";

	@After
	public void clearProperties() {
		for (String name : new String[] {"text", "count", "flag", "ratio"}) {
			System.clearProperty(PREFIX + name);
		}
	}

	@Test
	public void typedValuesUnderClassNameDotProperty() {
		System.setProperty(PREFIX + "text", "hello");
		System.setProperty(PREFIX + "count", "12");
		// Upper-case TRUE is read as true.
		System.setProperty(PREFIX + "flag", "TRUE");
		System.setProperty(PREFIX + "ratio", "2.5");
		assertEquals("hello", ConfigurableClassProperties.getString(ConfigTest.class, "text", "x"));
		assertEquals(12, ConfigurableClassProperties.getInteger(ConfigTest.class, "count", 1));
		assertTrue(ConfigurableClassProperties.getBoolean(ConfigTest.class, "flag", false));
		assertEquals(2.5, ConfigurableClassProperties.getDouble(ConfigTest.class, "ratio", 1.0), 0.0);
		// another class has other keys
		assertEquals(1, ConfigurableClassProperties.getInteger(Object.class, "count", 1));

		// "yes" is not true and gives false even though the default is true, so a set value never
		// falls back to the default.
		System.setProperty(PREFIX + "flag", "yes");
		assertFalse(ConfigurableClassProperties.getBoolean(ConfigTest.class, "flag", true));
	}

	@Test
	public void defaultsWhenUnsetAndBadNumbersRaise() {
		assertEquals("x", ConfigurableClassProperties.getString(ConfigTest.class, "text", "x"));
		assertEquals(1, ConfigurableClassProperties.getInteger(ConfigTest.class, "count", 1));
		assertTrue(ConfigurableClassProperties.getBoolean(ConfigTest.class, "flag", true));
		assertEquals(1.5, ConfigurableClassProperties.getDouble(ConfigTest.class, "ratio", 1.5), 0.0);
		// Unlike the unset case, a set but unparsable number throws NumberFormatException instead
		// of returning the default; an empty value counts as set.
		System.setProperty(PREFIX + "count", "twelve");
		System.setProperty(PREFIX + "ratio", "");
		try {
			ConfigurableClassProperties.getInteger(ConfigTest.class, "count", 1);
			throw new AssertionError("a bad integer");
		} catch (NumberFormatException expected) {
		}
		try {
			ConfigurableClassProperties.getDouble(ConfigTest.class, "ratio", 1.0);
			throw new AssertionError("an empty double");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void parsesTrimmedContentManagerURIs() throws Exception {
		// Whitespace around an item's text is trimmed, and elements other than item, such as
		// other, are skipped.
		String xml = "<contentManagers>\n  <item> http://cm1:9300/p2pd </item>\n"
				+ "  <item>http://cm2:9300/p2pd</item>\n  <other>http://no</other>\n</contentManagers>";
		assertEquals(Arrays.asList("http://cm1:9300/p2pd", "http://cm2:9300/p2pd"),
				new NorbeviaConfigParser().parseContentManagers(xml));
		// A root with no items gives an empty list, not an error.
		assertEquals(Arrays.asList(),
				new NorbeviaConfigParser().parseContentManagers("<contentManagers/>"));
	}

	@Test
	public void malformedXmlOrADoctypeIsRefused() {
		// The first is malformed because item is never closed; the second declares a DOCTYPE with
		// an entity. Both raise ConfigurationException whose message ends with the input.
		String[] refused = {"<contentManagers><item>http://a</contentManagers>",
				"<!DOCTYPE contentManagers [<!ENTITY x \"http://a\">]><contentManagers><item>&x;</item></contentManagers>"};
		for (String xml : refused) {
			try {
				new NorbeviaConfigParser().parseContentManagers(xml);
				throw new AssertionError("accepted " + xml);
			} catch (ConfigurationException expected) {
				assertTrue(expected.getMessage().endsWith(xml));
			}
		}
	}
}
