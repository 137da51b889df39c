package com.norbevia.cm.util.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class offers a set of algorithms to determine the correct implementation that should be instantiated by this factory, locating the implementation in:
 * <ul>
 * <li>System properties</li>
 * <li>The context class loader of the current thread</li>
 * <li>Properties files</li>
 * <li>Resource bundles</li>
 * </ul>
 * 
 * 
 * Locators can be appended and inserted into the chain of locators being used to determine the implementation. Each one will be asked in the order they are
 * found in the list if they know the implementation that we should load. The first that returns a value is the one that is finally used.
 * <p>
 * 
 * We always add a default implementation as a fall-back if none of the others can be found. This default implementation will always be located at the end of the
 * list, and it cannot be moved. You can however insert other locators in front of it as long as this default fall-back value keeps its position at the end of the
 * list.
 * <p>
 * 
 */

public class CMFactory {
	static final String LOGGER_NAME = "com.norbevia.cm.util.factory.CMFactory";

	private List/* <CMFactoryLocator> */locators = new ArrayList();

	/**
	 * Instantiates a new factory for the specified fallback class. The fallback class will be the one to use if all other locations fail. It cannot be null.
	 * 
	 * @param fallback
	 *            Fully-qualified name of the implementation that will be loaded if other locators do not help. Cannot be null.
	 */
	public CMFactory(String fallback) {
		// There is a limitation to the insertion of locators. Not to try to circumvent this restriction, we just add it as the first locator of the list.
		// Everything else will be inserted in front of it, so it stays in the last place.
		locators.add(new CMFactoryFallbackLocator(fallback));
	}

	/**
	 * The appended locator will be added to the list just in front of the fallback locator (added in the constructor). If null is provided as a parameter, the
	 * method just returns.
	 * 
	 * @param locator
	 *            A class that knows how to locate the name of the implementation we want.
	 */
	public void addLocator(CMFactoryLocator locator) {
		if (null != locator) {
			// Inserting at size() - 1 places the new locator just before the fallback, so the
			// fallback stays last. With only the fallback present (size 1), the new locator goes
			// to index 0.
			locators.add(locators.size() - 1, locator);
		}
	}

	/**
	 * Add the locator at the specified index of the locator list we use to determine the implementation we want. Another limitation is present here that does not
	 * allow a value to be added in the last position.
	 * 
	 * @param locator
	 *            A class that knows how to locate the name of the implementation we want.
	 * @param index
	 *            The position of this new locator in the list. Cannot be the last position.
	 * @throws IndexOutOfBoundsException
	 *             If you try to insert a new locator at the last position we reserve for the fallback locator.
	 */
	public void insertLocator(CMFactoryLocator locator, int index) throws IndexOutOfBoundsException {
		// Only index == size() is rejected. An index larger than size() or a negative one is left
		// for List.add to reject. Index size() - 1 is accepted and puts the new locator in front
		// of the fallback.
		if (locators.size() == index) {
			throw new IndexOutOfBoundsException(
					"A CMFactoryLocator cannot be added to the last position. This position is reserved for the fall-back locator.");
		}

		// A null locator is not filtered here as it is in addLocator; a null entry would throw
		// NullPointerException later, when determineClass calls it.
		locators.add(index, locator);
	}

	/**
	 * Returns the number of elements in this locator list.
	 * 
	 * @return the number of elements in this list.
	 */
	public int getLocatorCount() {
		return locators.size();
	}

	/**
	 * This method will determine which class name should be used for the creation of the instance. The algorithm will go through the locator list to ask the
	 * different locators. The first one to return a value will stop the research and this value will be returned to the caller.
	 */
	String determineClass() {
		String className = null;

		// Locators are asked in list order and the first non-null answer wins. If the fallback was
		// built with null, every locator can answer null and className stays null.
		for (Iterator it = locators.iterator(); it.hasNext();) {
			CMFactoryLocator locator = (CMFactoryLocator) it.next();

			className = locator.getLocatedValue();
			if (null != className) {
				Logger.getLogger(LOGGER_NAME).log(Level.FINE,
						"The CMFactory object determined that the interface implementation '" + className + "' should be loaded using locator '"
								+ locator.toString() + "'.");
				break;
			}
		}
		return className;
	}

	/**
	 * Creates a new instance of the object that the factory has determined to be the correct implementation.
	 * 
	 * @return a new instance of the object that the factory has determined to be the correct implementation. Otherwise, it will return null if an exception
	 *         occurs during creation (see log files).
	 */
	public Object newInstance() {
		// Null factory method, types and params select the public no-argument constructor.
		return newInstance(null, null, null);
	}

	public FactoryMethod getFactoryMethod(String methodName, Class[] types) {

		String className = determineClass();

		try {
			// A null className from determineClass makes Class.forName throw NullPointerException,
			// which is wrapped like any other failure here.
			Class klass = Class.forName(className);
			Method method = klass.getMethod(methodName, types);
			return new StaticFactoryMethod(method);
		} catch (Exception e) {
			// Unlike newInstance, lookup failures here are not logged and turned into null; they
			// surface to the caller as unchecked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a new instance of the object that the factory has determined to be the correct implementation specifying a factory method instead of using the
	 * implementation's constructor.
	 * 
	 * @param factoryMethod
	 *            Name of a static factory method that we want to use (instead of the constructor) to create a new instance. Can be null if we want to use the
	 *            constructor.
	 * @param types
	 *            List of the parameter types for the constructor or for the factory method. Can be null.
	 * @param params
	 *            List of the parameters for the constructor or for the factory method. Can be null.
	 * @return a new instance of the object that the factory has determined to be the correct implementation with the specified constructor or factory method.
	 *         Otherwise, it will return null if an exception occurs during creation (see log files).
	 */
	public Object newInstance(String factoryMethod, Class[] types, Object[] params) {

		// The class name is resolved again on every call, so a locator whose answer changes (for
		// example a system property) affects later instances.
		String className = determineClass();

		try {
			// A null className throws NullPointerException here; it is not one of the caught
			// exceptions and so reaches the caller instead of being logged.
			Class klass = Class.forName(className);

			if (null == factoryMethod) {
				return newInstanceWithConstructor(types, klass, params);
			} else {
				return newInstanceWithMethod(factoryMethod, klass, types, params);
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,
					"The class name '" + className + "' determined by the CMFactory object could not be found by the class loader.", ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(LOGGER_NAME).log(
					Level.SEVERE,
					"The class name '" + className + "' determined by the CMFactory object cannot be instantiated because it is an abstract class.", ex);
		}
		// Reached only after a logged ClassNotFoundException or InstantiationException. The helper
		// methods handle the other reflection failures themselves.
		return null;
	}

	/**
	 * Logs an exception. No exception is thrown from this method. This is meant to simplify the newInstance method and put most of the logging in this method.
	 * 
	 * This method handles the NoSuchMethodException for the reflection API.
	 * 
	 * 
	 * @param methodType
	 *            The type of method that was not found (constructor or method).
	 * @param className
	 *            The fully-qualified name of the class that was looked for.
	 * @param types
	 *            The types we were looking for.
	 * @param ex
	 *            The original exception that occurred.
	 */
	private void logNoSuchMethodException(String methodType, String className, Class[] types, Exception ex) {
		Logger.getLogger(LOGGER_NAME).log(
				Level.SEVERE,
				"The class name '" + className + "' determined by the CMFactory object does not have a " + methodType
						+ " matching to provided parameter types (" + getClassNames(types) + ").", ex);
	}

	/**
	 * Logs an exception. No exception is thrown from this method. This is meant to simplify the newInstance method and put most of the logging in this method.
	 * 
	 * This method handles the IllegalAccessException for the reflection API.
	 * 
	 * 
	 * @param methodType
	 *            The type of method that was not found (constructor or method).
	 * @param className
	 *            The fully-qualified name of the class that was looked for.
	 * @param modifiers
	 *            The modifiers for the target method object that caused this exception.
	 * @param ex
	 *            The original exception that occurred.
	 */
	private void logIllegalAccessException(String methodType, String className, String modifiers, Exception ex) {
		Logger.getLogger(LOGGER_NAME).log(
				Level.SEVERE,
				"The class name '" + className + "' determined by the CMFactory object cannot be instantiated because the specified constructor is not accessible ("
						+ modifiers + ") to the CMFactory class.", ex);
	}

	/**
	 * Logs an exception. No exception is thrown from this method. This is meant to simplify the newInstance method and put most of the logging in this method.
	 * 
	 * This method handles the SecurityException for the reflection API.
	 * 
	 * 
	 * @param methodType
	 *            The type of method that was not found (constructor or method).
	 * @param className
	 *            The fully-qualified name of the class that was looked for.
	 * @param ex
	 *            The original exception that occurred.
	 */
	private void logSecurityException(String methodType, String className, Exception ex) {
		Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,
				"The SecurityManager prevented the application from accessing the specified " + methodType + " of the class '" + className
						+ "' determined by the CMFactory object.", ex);
	}

	/**
	 * Logs an exception. No exception is thrown from this method. This is meant to simplify the newInstance method and put most of the logging in this method.
	 * 
	 * This method handles the IllegalArgumentException for the reflection API.
	 * 
	 * 
	 * @param methodType
	 *            The type of method that was not found (constructor or method).
	 * @param className
	 *            The fully-qualified name of the class that was looked for.
	 * @param types
	 *            List of the parameter types for the constructor or for the factory method. Can be null.
	 * @param params
	 *            The parameters we tried to use.
	 * @param ex
	 *            The original exception that occurred.
	 */
	private void logIllegalArgumentException(String methodType, String className, Object[] params, Class[] types, Exception ex) {
		Logger.getLogger(LOGGER_NAME).log(
				Level.SEVERE,
				"The arguments provided (" + getTypesOfObjects(params) + ") are not compatible with the set of formal parameters (" + getClassNames(types)
						+ ") for the specified " + methodType + " in the class '" + className + "' determined by the CMFactory object.", ex);
	}

	/**
	 * Logs an exception. No exception is thrown from this method. This is meant to simplify the newInstance method and put most of the logging in this method.
	 * 
	 * This method handles the InvocationTargetException for the reflection API.
	 * 
	 * 
	 * @param methodType
	 *            The type of method that was not found (constructor or method).
	 * @param className
	 *            The fully-qualified name of the class that was looked for.
	 * @param types
	 *            List of the parameter types for the constructor or for the factory method. Can be null.
	 * @param targetExcepction
	 *            The name of the exception that caused this exception.
	 * @param ex
	 *            The original exception that occurred.
	 */
	private void logInvocationTargetException(String methodType, String className, Class[] types, String targetExcepction, Exception ex) {
		Logger.getLogger(LOGGER_NAME).log(
				Level.SEVERE,
				"The specified " + methodType + " with the formal parameters (" + getClassNames(types) + "), in the class '" + className
						+ "' determined by the CMFactory object, threw a " + targetExcepction + " when it was invoked.", ex);
	}

	/**
	 * Create a new instance of the object using the object's constructor.
	 * 
	 * @param types
	 *            The types of the parameters used in the call of the constructor.
	 * @param klass
	 *            The class in which we should look for the constructor.
	 * @param params
	 *            The parameters that we want to use.
	 * @return a new instance of the object that the factory has determined to be the correct implementation with the specified constructor. Otherwise, it will
	 *         return null if an exception occurs during creation (see log files).
	 * @throws InstantiationException
	 */
	private Object newInstanceWithConstructor(Class[] types, Class klass, Object[] params) throws InstantiationException {
		Constructor ctor = null;
		String methodType = "constructor";

		try {
			// getConstructor finds public constructors only. Null types is treated as an empty
			// parameter list.
			ctor = klass.getConstructor(types);
			// InstantiationException from an abstract class is not caught here; it propagates to
			// newInstance, which logs it.
			return ctor.newInstance(params);
		} catch (NoSuchMethodException ex) {
			logNoSuchMethodException(methodType, klass.getName(), types, ex);
		} catch (IllegalAccessException ex) {
			// ctor is non-null here, because an IllegalAccessException can only come from
			// newInstance, after getConstructor has succeeded.
			logIllegalAccessException(methodType, klass.getName(), Modifier.toString(ctor.getModifiers()), ex);
		} catch (SecurityException ex) {
			logSecurityException(methodType, klass.getName(), ex);
		} catch (IllegalArgumentException ex) {
			logIllegalArgumentException(methodType, klass.getName(), params, types, ex);
		} catch (InvocationTargetException ex) {
			// The class name of the exception thrown inside the constructor is logged, not the
			// wrapper's.
			logInvocationTargetException(methodType, klass.getName(), types, ex.getTargetException().getClass().getName(), ex);
		}
		return null; // an exception must have occurred. No need to handle it. It should have been logged.
	}

	/**
	 * Create a new instance of the object using a static factory method.
	 * 
	 * @param types
	 *            The types of the parameters used in the call.
	 * @param klass
	 *            The class in which we should look for the static factory method.
	 * @param params
	 *            The parameters that we want to use.
	 * @return a new instance of the object that the factory has determined to be the correct implementation with the specified static factory method. Otherwise,
	 *         it will return null if an exception occurs during creation (see log files).
	 */
	private Object newInstanceWithMethod(String factoryMethod, Class klass, Class[] types, Object[] params) throws IllegalArgumentException {
		Method method = null;
		String methodType = "method";

		try {
			// getMethod finds public methods only, including inherited ones.
			method = klass.getMethod(factoryMethod, types);
			// A null target only works for a static method. For an instance method, invoke throws
			// NullPointerException, which is not caught here.
			return method.invoke(null, params);
		} catch (NoSuchMethodException ex) {
			logNoSuchMethodException(methodType, klass.getName(), types, ex);
		} catch (IllegalAccessException ex) {
			// method is non-null here, because an IllegalAccessException can only come from
			// invoke, after getMethod has succeeded.
			logIllegalAccessException(methodType, klass.getName(), Modifier.toString(method.getModifiers()), ex);
		} catch (SecurityException ex) {
			logSecurityException(methodType, klass.getName(), ex);
		} catch (IllegalArgumentException ex) {
			logIllegalArgumentException(methodType, klass.getName(), params, types, ex);
		} catch (InvocationTargetException ex) {
			logInvocationTargetException(methodType, klass.getName(), types, ex.getTargetException().getClass().getName(), ex);
		}
		return null; // an exception must have occurred. No need to handle it. It should have been logged.
	}

	/**
	 * Generates a comma-separated string to display a list of class names.
	 * 
	 * @param types
	 *            The list of classes we want to display.
	 * @return A comma-separated string to display a list of class names.
	 */
	private static String getClassNames(Class[] types) {
		// Null means no types were given and prints as an empty list, which matches how reflection
		// treats a null type array.
		if (null == types) {
			return "";
		}
		// The buffer is sized for about 32 characters per name. This is only an initial capacity;
		// longer names simply grow the buffer.
		StringBuffer buffer = new StringBuffer(32 * types.length);
		String sep = "";
		for (int i = 0; i < types.length; ++i) {
			buffer.append(sep);
			buffer.append(types[i].getName());
			sep = ", ";
		}
		return buffer.toString();
	}

	/**
	 * Generates a comma-separated string to display a list of a class name corresponding to objects.
	 * 
	 * @param objects
	 *            The list of objects we want to get the classes from.
	 * @return A comma-separated string to display a list of class names for a list of specified objects.
	 */
	private static String getTypesOfObjects(Object[] objects) {
		if (null == objects) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(32 * objects.length);
		String sep = "";
		for (int i = 0; i < objects.length; ++i) {
			buffer.append(sep);
			// Null arguments print as "null" because their type cannot be determined.
			buffer.append(null == objects[i] ? "null" : objects[i].getClass().getName());
			sep = ", ";
		}
		return buffer.toString();
	}

	/**
	 * This class is used as the last locator used by the CMFactory class. It is impossible to insert a locator at the last position in the list of locator. Hence,
	 * we use a "last locator" that will return the value that was provided as a default when the CMFactory object was instantiated.
	 * 
	 * 
	 */
	private static class CMFactoryFallbackLocator implements CMFactoryLocator {
		private String fallback;

		public CMFactoryFallbackLocator(String fallback) {
			this.fallback = fallback;
		}

		public String getLocatedValue() {
			return fallback;
		}

		public String toString() {
			return "Fall back locator (default: " + fallback + ")";
		}
	}

	private static class StaticFactoryMethod implements FactoryMethod {

		private Method method;

		public StaticFactoryMethod(Method method) {
			this.method = method;
		}

		/**
		 * Only single-argument static methods can be called through this wrapper.
		 */
		public Object newInstance(Object arg) {
			try {
				return method.invoke(null, arg);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// The exception thrown by the factory method itself is wrapped, not the reflective
				// wrapper.
				throw new RuntimeException(e.getTargetException());
			}
		}

	}

	public interface FactoryMethod {
		public Object newInstance(Object arg);
	}

}
