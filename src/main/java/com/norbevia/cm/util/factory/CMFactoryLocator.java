package com.norbevia.cm.util.factory;

/**
 * This very simple interface just defines a method that, according to the implementing class, will return the &quot;qualified name&quot; of the class we are
 * looking for.
 * 
 * You can create your own CMFactoryLocator and insert it in the list of locators in the CMFactory object. Make sure that the class you are looking for will be
 * found before it comes to the class provided as a default value. This default class will be the last one in the list. You can of course move the list around if
 * you define a negative condition to return null. Keep in mind that the search for the implementation will be stopped as soon as it finds the first one, so if one
 * locator returns null, we will move to the next one in the list.
 * 
 * 
 */
public interface CMFactoryLocator {

	/**
	 * Returns the name of the class that the caller should use in order to create a new instance. This should be the &quot;qualified name&quot; of the
	 * implementation we are looking for.
	 * 
	 * If this method determines at this time that the implementation should not be found by this locator, it can return null. This will let the caller know that
	 * another locator can be searched.
	 * 
	 * @return The name of the class to use to create a new instance of an implementation of the interface we want, or null if this locator shouldn't be used.
	 */
	String getLocatedValue();
}
