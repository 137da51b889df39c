/*
 * Reads typed values from JVM system properties whose key is the class's fully qualified name, a
 * dot and the property name. Each public getter passes its boxed type to getProperty. getProperty
 * looks up the string, picks a converter from the static helper map filled in the static
 * initializer, and falls back to the caller's default when the property is absent.
 */
package com.norbevia.cmutils.config;

import java.util.HashMap;

/**
 * The ConfigurableClassProperties class provides accessor methods to allow resolving
 * System property values using a property key based on conventions from the fully-qualified
 * name of a given class.
 */
public class ConfigurableClassProperties {

	/** Static registry of helper classes to convert String values to their required type. */
	private static HashMap<Class<?>, ValueOfHelper<?>> valueOfHelpers = new HashMap<Class<?>, ValueOfHelper<?>>(16);
	
	
	/**
	 * Retrieves a System property value under the key {@code clazz.getName() + "." + propName} as a String.
	 * 
	 * @param clazz		The given class
	 * @param propName	The name of the property
	 * @param defaultValue	The value returned when the property is not set
	 * 
	 * @return the String value of the System property, or the default value
	 */
	public static String getString(Class<?> clazz, String propName, String defaultValue) {
		return getProperty(clazz, propName, String.class, defaultValue);
	}
	
	/**
	 * Retrieves a System property value under the key {@code clazz.getName() + "." + propName} as an Integer.
	 * 
	 * @param clazz		The given class
	 * @param propName	The name of the property
	 * @param defaultValue	The value returned when the property is not set
	 * 
	 * @return the int value of the System property, or the default value
	 */
	public static int getInteger(Class<?> clazz, String propName, int defaultValue) {
		// The default is boxed for getProperty and unboxed here. A set value that Integer.valueOf
		// cannot parse throws NumberFormatException to the caller rather than falling back to the
		// default.
		return getProperty(clazz, propName, Integer.class, defaultValue).intValue();
	}
	
	/**
	 * Retrieves a System property value under the key {@code clazz.getName() + "." + propName} as a Boolean.
	 * 
	 * @param clazz		The given class
	 * @param propName	The name of the property
	 * @param defaultValue	The value returned when the property is not set
	 * 
	 * @return the boolean value of the System property, or the default value
	 */
	public static boolean getBoolean(Class<?> clazz, String propName, boolean defaultValue) {
		// Boolean.valueOf gives true only for "true" in any letter case, so any other set value,
		// such as "yes" or "1", yields false rather than the default.
		return getProperty(clazz, propName, Boolean.class, defaultValue).booleanValue();
	}
	
	/**
	 * Retrieves a System property value under the key {@code clazz.getName() + "." + propName} as a Double.
	 * 
	 * @param clazz		The given class
	 * @param propName	The name of the property
	 * @param defaultValue	The value returned when the property is not set
	 * 
	 * @return the double value of the System property, or the default value
	 */
	public static double getDouble(Class<?> clazz, String propName, double defaultValue) {
		// As with getInteger, a set value that Double.valueOf rejects throws NumberFormatException
		// instead of returning the default.
		return getProperty(clazz, propName, Double.class, defaultValue).doubleValue();
	}
	
	
	
	/**
	 * Key example: for class com.x.Foo and propName "timeout" the key is com.x.Foo.timeout. The
	 * only callers are the four getters, so type is always one of the classes registered in the
	 * static block.
	 */
	private static <T> T getProperty(Class<?> clazz, String propName, Class<T> type, T defaultValue) {
		T propValue = defaultValue;
		
		String propKey = clazz.getName() + "." + propName;
		String propValueStr = System.getProperty(propKey);
		// An empty string counts as set and goes to the converter; only an absent property yields
		// the default.
		if (propValueStr != null) {
			// The cast is unchecked because the map values are wildcard-typed. It holds because
			// each helper is registered under the class it produces.
			@SuppressWarnings("unchecked")
			ValueOfHelper<T> valueOfHelper = (ValueOfHelper<T>) valueOfHelpers.get(type);
			propValue = valueOfHelper.valueOf(propValueStr);
		}
		
		return propValue;
	}
	
	/**
	 * Converts a property string to one target type; the implementations are the anonymous classes
	 * registered in the static block.
	 */
	private static interface ValueOfHelper<T> {		
		public T valueOf(String value);	
	}
	
	
	
	static {
		// Registration runs once at class load, before any static getter can execute, so lookups
		// never see a partly filled map.
		valueOfHelpers.put(String.class, new ValueOfHelper<String>() {
			public String valueOf(String value) { return value; }
		});
		
		valueOfHelpers.put(Boolean.class, new ValueOfHelper<Boolean>() {
			public Boolean valueOf(String value) { return Boolean.valueOf(value); }
		});
		
		valueOfHelpers.put(Integer.class, new ValueOfHelper<Integer>() {
			public Integer valueOf(String value) { return Integer.valueOf(value); }
		});
		
		valueOfHelpers.put(Double.class, new ValueOfHelper<Double>() {
			public Double valueOf(String value) { return Double.valueOf(value); }
		});

	}
	
}
