package com.norbevia.cm.util.service;

/**
 * Lists out all known (i.e. in/through our fields) CM running states.
 *
 */
public enum CMStatusParameterName {
	/**
	 * The single integer value representative of the current CM running mode. Values map to the
	 * ordinals of {@link CMRunningMode}:
	 * <ul>
	 * <li>0 - Not running</li>
	 * <li>1 - Running mode</li>
	 * <li>2 - Stand-by mode</li>
	 * </ul>
	 */
	RUNNING_MODE, 
	/**
	 * Boolean flag that indicates whether CM is coming up.
	 */
	IS_COMING_UP, 
	/**
	 * Boolean flag that indicates whether CM is suspended mode.
	 */
	IS_SUSPENDED, 
	/**
	 * Boolean flag that indicates whether CM is shutting down.
	 */
	IS_SHUTTINGDOWN, 
	/**
	 * Boolean flag that indicates whether CM has shutdown. 
	 */
	HAS_SHUTDOWN;	
}
