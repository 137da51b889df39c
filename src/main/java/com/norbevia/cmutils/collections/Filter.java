package com.norbevia.cmutils.collections;

/**
 * Predicate interface
 */

public interface Filter<E> {
	/**
	 * Test value <code>t</code> match the filter's predicate
	 * 
	 * @param t value to test
	 * @return <code>true</code> if predicate match
	 */
	boolean accept(E t);

}
