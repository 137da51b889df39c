package com.norbevia.cmutils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * Preorder iterator.
 * </p><p>
 * <b>Warning!</b> Don't use remove-aware iterator if you remove multiple elements! 
 * Otherwise you risk to leave iterator and tree structure invalid.
 * </p> 
 *
 */
public class PreorderTreeIterator<N> implements Iterator<N>, Iterable<N> {

	private final TreeNavigator<N> tree;
	private N next;
	private N current;
	private final Filter<N> filter;

	/**
	 * Iterate all tree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 */
	public PreorderTreeIterator(TreeNavigator<N> tree) {
		this(tree, null, null);
	}

	/**
	 * Iterate subtree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 */
	public PreorderTreeIterator(TreeNavigator<N> tree, N root) {
		this(tree, root, null);
	}

	/**
	 * Iterate all tree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param filter - iteration filter
	 */
	public PreorderTreeIterator(TreeNavigator<N> tree, Filter<N> filter) {
		this(tree, null, filter);
	}

	/**
	 * Iterate subtree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 * @param filter - iteration filter
	 */
	public PreorderTreeIterator(TreeNavigator<N> tree, N root, Filter<N> filter) {
		this.filter = filter;
		if(root != null) {
			this.tree = new SubTreeNavigator<N>(tree, root);
		}
		else {
			this.tree = tree;
			root = tree.getRoot();
		}
		next = root;
		// A rejected root leaves the iterator empty, since preorder does not look below rejected
		// nodes.
		if(next != null && filter != null && !filter.accept(next)) {
			next = null;
		}
	}

	public Iterator<N> iterator() {
		return this;
	}

	public boolean hasNext() {
		return next != null;
	}

	public N next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		current = next;
		if(filter != null) {
			advanceFiltered(true);
		}
		else {
			advance(true);
		}
		return current;
	}

	/**
	 * <b>Note:</b> result of remove() invalidates all but current tree iterators. 
	 */
	public void remove() {
		if (current == null) {
			throw new IllegalStateException("no current entry");
		}
		// If next is a child of current it would be removed with current, so next is recomputed to
		// skip current's subtree.
		if(next != null && tree.getParent(next) == current) {
			next = current;
			if(filter != null) {
				advanceFiltered(false);
			}
			else {
				advance(false);
			}
		}
		tree.remove(current);
		current = null;
	}

	private void advance(boolean visitChild) {
		N node;
		// try go child
		if(visitChild && (node = tree.getChild(next)) != null) {
			next = node;
			return;
		}
		// try go next sibling
		if((node = tree.getSibling(next)) != null) {
			next = node;
			return;
		}
		// go to parent
		next = tree.getParent(next);
		// Climbs up until some ancestor has a sibling; reaching a null parent ends the iteration.
		while (next != null) {
			if ((node = tree.getSibling(next)) != null) {
				next = node;
				return;
			}
			next = tree.getParent(next);
		}
	}

	private void advanceFiltered(boolean visitChild) {
		// try go child
		if(visitChild && findSiblingOrSelf(tree.getChild(next))) {
			return;
		}
		// try go next sibling
		if(findSiblingOrSelf(tree.getSibling(next))) {
			return;
		}
		// go to parent
		next = tree.getParent(next);
		while (next != null) {
			if(findSiblingOrSelf(tree.getSibling(next))) {
				return;
			}
			next = tree.getParent(next);
		}
	}
	
	/**
	 * Sets next only when an accepted node is found; otherwise next stays unchanged for the caller
	 * to climb from.
	 */
	private boolean findSiblingOrSelf(N node) {
        while(node != null) {
            if(filter.accept(node)) {
                next = node;
                return true;
            }
            node = tree.getSibling(node);
        }
        return false;
    }

	
}
