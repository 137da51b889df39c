/*
 * Checks that a setting takes its value from the first fetcher that has one, in the order given,
 * and otherwise uses its default. AdvancedSettingsFetcher reads the AdvancedSettings field with
 * the given name, and SystemPropertyFetcher reads a system property. The after-hook clears the
 * property and resets the fetcher so that neither a value nor a swapped settings class reaches the
 * next test.
 */
package com.norbevia.cmutils.setting;

import static org.junit.Assert.assertEquals;

import com.norbevia.cm.server.AdvancedSettings;

import org.junit.After;
import org.junit.Test;

public class SettingTest {

	private static final String PROPERTY = "com.norbevia.test.setting";

	@After
	public void cleanUp() {
		System.clearProperty(PROPERTY);
		AdvancedSettingsFetcher.reset();
	}

	private static SettingInteger integerSetting(String advancedName) {
		// Each integer setting here has a default of 3, then tries the named advanced setting,
		// then the system property.
		return new SettingInteger(3, new AdvancedSettingsFetcher(advancedName), new SystemPropertyFetcher(PROPERTY));
	}

	@Test
	public void advancedSettingFirstThenSystemPropertyThenFallback() {
		System.setProperty(PROPERTY, "7");
		assertEquals(AdvancedSettings.maxConnections, integerSetting("maxConnections").getValue());
		// No field is named noSuchSetting, so the property's "7" is used and converted to 7.
		assertEquals(Integer.valueOf(7), integerSetting("noSuchSetting").getValue());
		System.clearProperty(PROPERTY);
		assertEquals(Integer.valueOf(3), integerSetting("noSuchSetting").getValue());

		assertEquals(AdvancedSettings.serverName,
				new SettingString("fallback", new AdvancedSettingsFetcher("serverName")).getValue());
		assertEquals("fallback", new SettingString("fallback", new SystemPropertyFetcher(PROPERTY)).getValue());
	}

	@Test
	public void stringAndCMIntValuesConvertToInteger() {
		assertEquals(Integer.valueOf(AdvancedSettings.cacheTimeout), integerSetting("cacheTimeout").getValue());
		// Fields of other types, cacheTimeout and tempFileCacheSize, also come back as an Integer
		// with the same value.
		assertEquals(Integer.valueOf(AdvancedSettings.tempFileCacheSize.intValue()),
				integerSetting("tempFileCacheSize").getValue());
	}

	@Test
	public void missingSettingsClassFallsThrough() {
		AdvancedSettingsFetcher.reset();
		// When the settings class cannot be found, the advanced fetcher yields nothing and the
		// property's "8" wins. After reset the real class answers again.
		AdvancedSettingsFetcher.setAdvancedSettingsClass_test("com.norbevia.no.SuchSettings");
		System.setProperty(PROPERTY, "8");
		assertEquals(Integer.valueOf(8), integerSetting("maxConnections").getValue());
		AdvancedSettingsFetcher.reset();
		assertEquals(AdvancedSettings.maxConnections, integerSetting("maxConnections").getValue());
	}
}
