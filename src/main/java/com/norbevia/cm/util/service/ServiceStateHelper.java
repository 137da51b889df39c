package com.norbevia.cm.util.service;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * ServiceStateHelper provides means of getting the CM running state(s), via the CM status fields.
 * Typically, the getInstance() method will be used in order to construct a new instance this class
 * and invocation of the other utility methods will be used in order to acquire the relevant status.
 *
 */
public class ServiceStateHelper {
	private static final String CM_SERVLET_FQN = "com.norbevia.cm.server.CMServlet";
	/**
	 * The flag makes the class load run at most once per class loader, so a missing class is not
	 * looked up again on every getInstance call.
	 */
	private static boolean cmClassLoadAttempted = false;
	
	private static Class<?> cmClazz;
	private final Class<?> cmServletClazz; 
	private final Map<CMStatusParameterName, Field> parameterMap;

	/**
	 * Constructor
	 * @param cmServletClazz class instance for the CMServlet from CM; this value can be null
	 */
	ServiceStateHelper(Class<?> cmServletClazz) {
		this.cmServletClazz = cmServletClazz;
		// Sized to the number of status names, since each name maps to at most one field.
		parameterMap = new HashMap<CMStatusParameterName, Field>(CMStatusParameterName.values().length);
		prepareParameterMap();
	}
	
	/**
     * Initialize the parameter map that will be later be used to obtain the value of the CM Status fields 
     * to be found/exposed in the CMServlet class (the class is only accessed via reflection).
     * The mapping is done when populating the parameter map with all CMStatusParameterName instances and the
     * Field instances that they point to (from within CMServlet). A classic Map interface will lookup the Field
     * based on the name passed as CMStatusParameterName.
     */
	private void prepareParameterMap() {
		Field[] fields;
		if(cmServletClazz != null) {
			fields = cmServletClazz.getDeclaredFields();
			for(Field field : fields) {
				if (field.isAnnotationPresent(CMStatusParameter.class)) {
					CMStatusParameter annotation = field.getAnnotation(CMStatusParameter.class);
					// If two fields carry the same name, the one met later in getDeclaredFields
					// order replaces the earlier one.
					parameterMap.put(annotation.name(), field);
				}
			}
		}
	}
	
	/**
	 * @return the CMRunningMode that currently applies to CM.
	 */
	public CMRunningMode getCMRunningMode() {
		Integer runningState;
		
		runningState = (Integer)getStatusParameterValue(CMStatusParameterName.RUNNING_MODE);
		// Any value above the STAND_BY_MODE ordinal is treated as not present, so indexing
		// values() below cannot go out of range; a negative value is not caught here.
		if((runningState == null) || (runningState > CMRunningMode.STAND_BY_MODE.ordinal())) {
			return CMRunningMode.NOT_PRESENT;
		}
		
		// Relies on the stored integer matching the CMRunningMode ordinals, so reordering that
		// enum changes the meaning of stored values.
		return CMRunningMode.values()[runningState];
	}

	/**
	 * @return true if the status field indicates CM is coming up and false otherwise.
	 */
	public boolean isCMComingUp() {
		return getBooleanParameter(CMStatusParameterName.IS_COMING_UP);
	}

	/**
	 * @return true if the status field indicates CM is shutting down and false otherwise.
	 */
	public boolean isCMShuttingDown() {
		return getBooleanParameter(CMStatusParameterName.IS_SHUTTINGDOWN);
	}

	/**
	 * @return true if the status field indicates CM is suspended and false otherwise.
	 */
	public boolean isCMSuspended() {
		return getBooleanParameter(CMStatusParameterName.IS_SUSPENDED);
	}

	/**
	 * @return true if the status field indicates CM has shutdown and false otherwise.
	 */
	public boolean hasCMShutdown() {
		return getBooleanParameter(CMStatusParameterName.HAS_SHUTDOWN);
	}
	
	/**
	 * @param parameterName a CMParameterName instance having a value of boolean type within CM and being exposed using our mapped fields
	 * @return the boolean value of the wanted CM status field or false if the status field does not exist/is not exposed to us.
	 */
	private boolean getBooleanParameter(CMStatusParameterName parameterName) {
		Boolean value;
		
		// The cast throws ClassCastException if the annotated field does not hold a Boolean.
		value = (Boolean)getStatusParameterValue(parameterName);
		if(value == null) {
			return false;
		}
		return value;
	}

	/**
	 * If the field that was exposed by the CM class for this CMStatusParameterName exists:
	 * 1. Get an instance of the Field
	 * 2. Get the value of the Field
	 * 
	 * @param parameterName a CMParameterName instance whose value needs to be found/retrieved/fetched
	 * @return the Object instance from within CM that is backing this status parameter name or null if no value is present/exposed.
	 */
	private Object getStatusParameterValue(CMStatusParameterName parameterName) {
		Field field;
		Object parameterValue = null;
		
		field = parameterMap.get(parameterName);
		if(field != null) {
			try {
				// A null target reads the field as static; an instance field would throw and leave
				// the value null.
				parameterValue = field.get(null);
			} catch (Exception e) { /* the value stays null if the field cannot be read */	}
		}

		return parameterValue;
	}
	
	/**
	 * Retrieve the current CMServlet class instance.
	 * @return the current CMServlet class instance
	 */
	Class<?> getCmServletClazz() {
		return cmServletClazz;
	}
	
	/**
	 * Attempts to load the CMServlet class once. If the load is unsuccessful (e.g. class is not in the 
	 * classpath), no further action is taken (do not propagate the exception,
	 * it may actually be perfectly normal if CM is not present).
	 */
	private static void loadCMServletClass() {
		if(!cmClassLoadAttempted) {
			try {
		    	cmClazz = ServiceStateHelper.class.getClassLoader().loadClass(CM_SERVLET_FQN);
			} catch (Exception e) { /* CM is not present; the class stays null */ }
			// Set after the attempt whether or not it succeeded, so a failed load is never
			// retried.
			cmClassLoadAttempted = true;
    	}
	}
	
	/**
	 * Factory method used to load the CMServlet class (if present) and then construct a new instance of this ServiceStateHelper class.
	 * @return a new ServiceStateHelper instance
	 */
	public static ServiceStateHelper getInstance() {
		loadCMServletClass();
		// A null class is passed on when CM is absent, giving a helper whose getters report
		// NOT_PRESENT or false.
		return new ServiceStateHelper(cmClazz);
	}	
}
