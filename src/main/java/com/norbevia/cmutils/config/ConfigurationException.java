/*
 * Checked exception raised when configuration text cannot be parsed, optionally wrapping the
 * underlying parser error.
 */
package com.norbevia.cmutils.config;

/**
 * Signals that a configuration could not be parsed.
 */
public class ConfigurationException extends Exception {
	
	private static final long serialVersionUID = 5856930113201653273L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
