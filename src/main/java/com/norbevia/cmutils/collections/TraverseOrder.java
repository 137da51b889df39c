package com.norbevia.cmutils.collections;

/**
 * Order of tree foreach traverses
 *
 */
public enum TraverseOrder {
	/**
	 * <ol><li>visit node after visit parent</li>
	 * <li>visit nodes with same parents in order</li></ol> 
	 */
	preorder, 
	/**
	 * <ol><li>visit node after all children</li>
	 * <li>visit nodes with same parents in order</li></ol> 
	 */
	postorder, 
	/**
	 * Visit nodes in order of levels, left to right.
	 */
	levelorder;

    public <E> Iterable<E> createIterator(TreeNavigator<E> nav, E root, Filter<E> filter) {
        switch(this) {
            case preorder:
                return new PreorderTreeIterator<E>(nav, root, filter);
            case postorder:
                return new PostorderTreeIterator<E>(nav, root, filter);
            case levelorder:
                return new LevelorderTreeIterator<E>(nav, root, filter);
            // Unreachable while every constant has a case; a new constant needs a case here.
            default:
                throw new RuntimeException();
        }    	
    }
	
    public <E> Iterable<E> createIterator(TreeNavigator<E> nav, Filter<E> filter) {
        return createIterator(nav, null, filter);
    }

	public <E> Iterable<E> createIterator(TreeNavigator<E> nav) {
        return createIterator(nav, null, null);
    }

    public <E> Iterable<E> createIterator(TreeNavigator<E> nav, E root) {
        return createIterator(nav, root, null);
    }
    
}
