package com.norbevia.cm.util.factory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This CMFactorySystemPropLocator assumes that we are using a property to define the name of the implementation we are looking for....and that this property is
 * a system property.
 * 
 * 
 */
public class CMFactorySystemPropLocator implements CMFactoryLocator {
	private String property;

	/**
	 * Constructs a CMFactorySystemPropLocator that will try to get the value of the system property &quot;property&quot;. This is generally used to specify the
	 * name of another implementation we should load.
	 * 
	 * @param property
	 *            The name of the system property we are going to look for.
	 */
	public CMFactorySystemPropLocator(String property) {
		this.property = property;
	}

	/**
	 * Get the value of the system property that we have previously defined. If we don't find it for some reason, simply return a null value. If anything occurs
	 * here, it will be logged using a logger named CMFactory.LOGGER_NAME.
	 * 
	 * @return The value of the system property we have defined or null if we have not been able to find it.
	 */
	public String getLocatedValue() {
		try {
			// Returns null when the property is unset. A null or empty property name makes
			// System.getProperty throw, and that exception is not caught.
			return System.getProperty(property);
		} catch (SecurityException ex) {
			Logger.getLogger(CMFactory.LOGGER_NAME).log(
					Level.WARNING,
					"A security manager prevented the application from reading the value of the system property '" + property + "'.", ex);
		}
		return null;
	}

	public String toString() {
		return "System property locator (property: " + property + ")";
	}
}
