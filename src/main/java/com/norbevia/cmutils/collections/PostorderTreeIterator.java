package com.norbevia.cmutils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * Postorder iterator.
 * </p><p>
 * <b>Warning!</b> Don't use remove-aware iterator if you remove multiple elements! 
 * Otherwise you risk to leave iterator and tree structure invalid.
 * </p> 
 * 
 */
public class PostorderTreeIterator<N> implements Iterator<N>, Iterable<N> {

	private final TreeNavigator<N> tree;
	private N next;
	private N current;
	private Filter<N> filter;

	/**
	 * Iterate all tree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 */
	public PostorderTreeIterator(TreeNavigator<N> tree) {
		this(tree, null, null);
	}

	/**
	 * Iterate subtree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 */
	public PostorderTreeIterator(TreeNavigator<N> tree, N root) {
		this(tree, root, null);
	}

	/**
	 * Iterate all tree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param filter - iteration filter
	 */
	public PostorderTreeIterator(TreeNavigator<N> tree, Filter<N> filter) {
		this(tree, null, filter);
	}

	/**
	 * Iterate subtree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 * @param filter - iteration filter
	 */
	public PostorderTreeIterator(TreeNavigator<N> tree, N root, Filter<N> filter) {
		if(root != null) {
			this.tree = new SubTreeNavigator<N>(tree, root);
		}
		else {
			this.tree = tree;
			root = tree.getRoot();
		}
		this.filter = filter;
		if(root != null) {
			if(filter != null) {
				if(filter.accept(root)) {
					// Postorder starts at the deepest first accepted descendant; a rejected root
					// yields no elements.
					next = diveFiltered(root);
				}
			}
			else {
				next = dive(root);
			}
		}
	}

	public Iterator<N> iterator() {
		return this;
	}
	
	private N diveFiltered(N entry) {
		N child = tree.getChild(entry);
		while(child != null) {
			// A rejected node and its whole subtree are skipped; the search moves to its sibling.
			if(filter.accept(child)) {
				entry = child;
				child = tree.getChild(child);
			}
			else {
				child = tree.getSibling(child);
			}
		}				
		return entry;
	}

	private void advanceFiltered() {
		N node = tree.getSibling(next);
		while(node != null) {
			if(filter.accept(node)) {
				next = diveFiltered(node);
				return;
			}
			else {
				node = tree.getSibling(node);
			}
		}
		// After the last accepted sibling the parent is next, because all its children have been
		// returned.
		next = tree.getParent(next);
	}

	private N dive(N entry) {
		N child;
		while((child = tree.getChild(entry)) != null) {
			entry = child;
		}
		return entry;
	}

	private void advance() {
		N node = tree.getSibling(next);
		// With no further sibling the parent comes next, since all its children are done.
		next = (node != null) ? dive(node) : tree.getParent(next);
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
			advanceFiltered();
		}
		else {
			advance();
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
		// next has already moved past current, and in postorder it never lies inside current's
		// subtree.
		tree.remove(current);
		current = null;
	}

}
