package com.norbevia.cm.util.factory;

import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory locator that will look for a configuration file using the class loader of the current thread.
 * 
 * 
 */
public class CMFactoryContextClassLoaderLocator implements CMFactoryLocator {
	private String resourceName;
	private String property;

	/**
	 * 
	 * 
	 * @param resourceName
	 *            The name of the (probably) properties file that defines the property that we are trying to locate.
	 * @param property
	 *            Name of the property we are trying to find. We are looking for the value of this property name.
	 */
	public CMFactoryContextClassLoaderLocator(String resourceName, String property) {
		this.resourceName = resourceName;
		this.property = property;
	}

	/**
	 * Get the value of the property for the resource name that we previously defined if we can find one.
	 * 
	 * @return The value of the property for the resource name that we previously defined if we can find one. Otherwise, it will simply return null.
	 */
	public String getLocatedValue() {
		// If no context class loader is available (null or denied), this locator answers null so
		// the next locator is tried.
		ClassLoader contextClassLoader = getContextClassLoaderFromCurrentThread();

		if (null != contextClassLoader) {
			return getLocatedValueWithClassLoader(contextClassLoader);
		}
		return null;
	}

	/**
	 * Get the context class loader. If there is a security manager and it prevents us from getting this value, this will be logged and just a null value is
	 * returned.
	 * 
	 * @return The context class loader or null if the security manager prevented the call.
	 */
	private ClassLoader getContextClassLoaderFromCurrentThread() {
		ClassLoader contextClassLoader;

		try {
			// Under a security manager, reading the context class loader may be denied; that is
			// logged and handled like an absent loader.
			contextClassLoader = Thread.currentThread().getContextClassLoader();
		} catch (SecurityException ex) {
			Logger.getLogger(CMFactory.LOGGER_NAME).log(
					Level.WARNING,
					"A security manager prevented the application from getting the context class loader for the current thread.", ex);
			contextClassLoader = null;
		}
		return contextClassLoader;
	}

	/**
	 * We were able to get the context class loader. We can now read the file that we are looking for. If we encounter some exceptions while reading the file, we
	 * will simply log the problem.
	 * 
	 * @param contextClassLoader
	 *            The context class loader in which we are going to look for our property file.
	 * @return The value of the property for the resource name that we previously defined if we can find one.
	 */
	private String getLocatedValueWithClassLoader(ClassLoader contextClassLoader) {
		// A missing resource gives null, and the locator passes quietly to the next one without
		// logging.
		InputStream is = contextClassLoader.getResourceAsStream(resourceName);

		if (null != is) {
			Properties props = new Properties();
			try {
				props.load(is);
				// The value is read before the finally block closes the stream. A missing property
				// yields null.
				return props.getProperty(property);
			} catch (IOException ex) {
				Logger.getLogger(CMFactory.LOGGER_NAME).log(Level.WARNING,
						"An exception occurred while reading the properties file '" + resourceName + "' from the class path.", ex);
			} finally {
				// The stream is closed on both the success path and the error path.
				CMStreamUtils.quietClose(is);
			}
		}
		return null;
	}

	public String toString() {
		return "Context class loader locator (resource name: " + resourceName + ", property name: " + property + ")";
	}
}
