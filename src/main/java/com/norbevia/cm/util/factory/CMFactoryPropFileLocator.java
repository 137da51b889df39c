package com.norbevia.cm.util.factory;

import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will look for a specific properties file to find the name of the implementation we should instantiate.
 * 
 * 
 */
public class CMFactoryPropFileLocator implements CMFactoryLocator {
	private File file;
	private String property;

	/**
	 * Constructs a CMFactoryPropFileLocator that will look for a property value in a properties file determine by 'file'. The property it will look for is specified
	 * by 'property'.
	 * 
	 * @param file
	 *            The properties file which should contain the implementation of the interface we are looking for.
	 * @param property
	 *            The name of the property that defines the implementation we are looking for.
	 */
	public CMFactoryPropFileLocator(File file, String property) {
		this.file = file;
		this.property = property;
	}

	/**
	 * Locate the property in the properties file and returns its value. It will log any exception that could have occurred while reading the value using a
	 * logger named CMFactory.LOGGER_NAME.
	 * 
	 * @return The value of the property (name of the implementation we want) or null if we were not able to find this information.
	 */
	public String getLocatedValue() {
		try {
			// A missing file throws FileNotFoundException before any stream is opened, so there is
			// nothing to close in that case.
			InputStream is = new FileInputStream(file);
			Properties props = new Properties();
			try {
				props.load(is);
			} catch (IOException ex) {
				Logger.getLogger(CMFactory.LOGGER_NAME).log(Level.WARNING,
						"An exception occurred while reading the properties file '" + file.getAbsolutePath() + "'.", ex);
			} finally {
				CMStreamUtils.quietClose(is);
			}
			// After an IOException the properties may be empty or partly loaded, so this can still
			// return a value read before the failure, or null.
			return props.getProperty(property);
		} catch (FileNotFoundException e) {
			// The file specified by 'file' doesn't exist. Simply return null. This locator will not be able to find the value it is searching for and the
			// other locator will be used.
		} catch (SecurityException ex) {
			Logger.getLogger(CMFactory.LOGGER_NAME).log(Level.WARNING,
					"A security manager prevented the application from reading the properties file '" + file.getAbsolutePath() + "'.", ex);
		}
		return null;
	}

	public String toString() {
		return "Properties file locator (file: " + file.getAbsolutePath() + ", property: " + property + ")";
	}
}
