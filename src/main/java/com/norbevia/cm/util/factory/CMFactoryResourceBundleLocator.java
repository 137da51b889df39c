package com.norbevia.cm.util.factory;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will look for the context class loader of the current Thread to find the name of a &quot;resourcebundle&quot; that it should analyze to see if it
 * has the property we may contain the name of the implementation we are looking for.
 * 
 * 
 */
public class CMFactoryResourceBundleLocator implements CMFactoryLocator {
	private String resourceName;
	private String property;
	private Locale locale;

	/**
	 * Constructs a CMFactoryResourceBundleLocator that will instantiate a ResourceBundle object for &quot;resourceName&quot; using the locale provided, and
	 * look for &quot;property&quot; in this &quot;resourcebundle&quot; to find the name of the implementation we need to load.
	 * 
	 * The context class loader of the current thread will be used.
	 * 
	 * @param resourceName
	 *            The base name of the &quot;fake&quot; resource bundle that we should look for to see if it contains the &quot;property&quot; that we are looking for.
	 * @param property
	 *            The name of the property which value contains the name of the implementation we want to load.
	 * @param locale
	 *            The locale to use to get the &quot;right&quot; resourcefile to analyze.
	 */
	public CMFactoryResourceBundleLocator(String resourceName, String property, Locale locale) {
		this.resourceName = resourceName;
		this.property = property;
		this.locale = locale;
	}

	/**
	 * Locate the resource file, get the property in its file, and returns its value. It will log any exception that could have occurred while getting the value
	 * using a logger named CMFactory.LOGGER_NAME.
	 * 
	 * @return The value of the property (name of the implementation we want) or null if we were not able to find this information.
	 */
	public String getLocatedValue() {
		String s = null;

		try {
			// Without a context class loader there is no bundle, so the next locator is tried.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			ResourceBundle bundle = (loader == null) ? null : ResourceBundle.getBundle(resourceName, locale, loader);
			if (null != bundle) {
				// getString throws MissingResourceException for an absent key, and also
				// ClassCastException if the value is not a String; only the former is caught.
				s = bundle.getString(property);
			}
		} catch (SecurityException ex) {
			Logger.getLogger(CMFactory.LOGGER_NAME).log(
					Level.WARNING,
					"A security manager prevented the application from getting the context class loader for the current thread.", ex);
		} catch (MissingResourceException ex) {
			// Both a missing bundle and a missing key end here quietly, so the next locator is
			// used without logging.
			s = null;
		}
		return s;
	}

	public String toString() {
		return "Resource bundle locator (resource name: " + resourceName + ", property name: " + property + ")";
	}
}
