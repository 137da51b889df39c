/*
 * Supplies a setting value by reading a public field, named at construction, from a class loaded
 * by name at runtime. The class is looked up once and cached in static state shared by every
 * instance; loadAttempted stops repeated lookups after a failed load. Any missing class, missing
 * field or failed read leaves the value null, which Setting treats as no value.
 */
package com.norbevia.cmutils.setting;

import java.lang.reflect.Field;

public class AdvancedSettingsFetcher implements Fetcher
{

	private static final String DEFAULT_ADVANCED_SETTINGS_CLASS = "com.norbevia.cm.server.AdvancedSettings";
	private static String advancedSettingsClass = DEFAULT_ADVANCED_SETTINGS_CLASS;
	private static boolean loadAttempted = false;

	@Override
	public Object getValue()
	{
		return value;
	}

	private static Class<?> advancedSettings;

	private Object value;

	/**
	 * This {getValue} gets a value from the Advanced Settings, if there is one
	 * returned
	 * 
	 * @param advancedSettingName
	 */
	public AdvancedSettingsFetcher(String advancedSettingName)
	{
		Class<?> advancedSettings = getAdvancedSettingsClass();
		if (advancedSettings != null)
		{
			Field advancedSettingField = getField(advancedSettingName, advancedSettings);
			if (advancedSettingField != null)
			{
				this.value = getAdvancedSettingsValue(advancedSettings, advancedSettingField);
			}
		}
	}

	private Object getAdvancedSettingsValue(Class<?> advancedSettings, Field advancedSettingField)
	{
		Object value = null;
		try
		{
			// Field.get ignores its argument for static fields; for an instance field the Class
			// argument is not an instance, so IllegalArgumentException leaves the value null.
			value = advancedSettingField.get(advancedSettings);
		}
		catch (IllegalArgumentException | IllegalAccessException e)
		{
			// value remains null;
		}
		return value;
	}

	private Field getField(String advancedSettingName, Class<?> advancedSettings)
	{
		Field advancedSettingField = null;
		try
		{
			// Class.getField finds only public fields, including inherited ones.
			advancedSettingField = advancedSettings.getField(advancedSettingName);
		}
		catch (SecurityException | NoSuchFieldException e)
		{
			// advancedSettingField remains null
		}
		return advancedSettingField;
	}

	private Class<?> getAdvancedSettingsClass()
	{
		if (advancedSettings == null && loadAttempted == false)
		{
			advancedSettings = loadAdvancedSettingsClass();
			loadAttempted = true;
		}
		return advancedSettings;
	}

	private synchronized static Class<?> loadAdvancedSettingsClass()
	{
		Class<?> advancedSettings = null;

		try
		{
			advancedSettings = Class.forName(advancedSettingsClass);
		}
		catch (ClassNotFoundException e)
		{
			// just return null
		}

		return advancedSettings;
	}

	/*
	 * A test harness will also want to call this method
	 */
	public static void setAdvancedSettingsClass_test(String testClass)
	{
		advancedSettingsClass = testClass;
	}

	/*
	 * A test harness will also want to call this method
	 */
	public static void reset()
	{
		// Restoring the default name and clearing both cache fields makes the next constructor
		// load the class afresh.
		advancedSettingsClass = DEFAULT_ADVANCED_SETTINGS_CLASS;
		advancedSettings = null;
		loadAttempted = false;
	}

}
