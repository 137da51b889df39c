/*
 * Describes a tree through first-child, next-sibling and parent links, plus node removal.
 */
package com.norbevia.cmutils.collections;

public interface TreeNavigator<E> {

	E getRoot();
	
	E getChild(E node);
	
	E getSibling(E node);
	
	E getParent(E node);
	
	void remove(E node);
	
}
