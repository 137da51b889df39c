package com.norbevia.cm.util.service;

/**
 * Enumeration that represents known CM running modes.
 */
public enum CMRunningMode {

	/**
	 * Indicates not running status for CM.
	 */
	NOT_RUNNING, 
	/**
	 * Indicates running status for CM.
	 */
	RUNNING, 
	/**
	 * Indicates stand by mode status for CM.
	 */
	STAND_BY_MODE, 
	/**
	 * Indicates that the status is not available (meaning CM is not installed).
	 */
	NOT_PRESENT
}
