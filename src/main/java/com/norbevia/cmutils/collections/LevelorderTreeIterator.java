package com.norbevia.cmutils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class LevelorderTreeIterator<N> implements Iterator<N>, Iterable<N> {

	private TreeNavigator<N> tree;
	private Filter<N> filter;
	private LinkedArraysQueue<N> queue = new LinkedArraysQueue<N>();
	private N current = null;
	private int trimSize = 0;

	/**
	 * Iterate all tree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 */
	public LevelorderTreeIterator(TreeNavigator<N> tree) {
		this(tree, null, null);
	}

	/**
	 * Iterate subtree with default filter TRUE
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 */
	public LevelorderTreeIterator(TreeNavigator<N> tree, N root) {
		this(tree, root, null);
	}

	/**
	 * Iterate all tree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param filter - iteration filter
	 */
	public LevelorderTreeIterator(TreeNavigator<N> tree, Filter<N> filter) {
		this(tree, null, filter);
	}

	/**
	 * Iterate subtree filtered by <code>filter</code>
	 * 
	 * @param tree - tree to iterate
	 * @param root - root of subtree
	 * @param filter - iteration filter
	 */
	public LevelorderTreeIterator(TreeNavigator<N> tree, N root, Filter<N> filter) {
		this.tree = tree;
		if(root == null) {
			root = tree.getRoot();
		}
		this.filter = makeFilter(filter);		
		if(root != null && this.filter.accept(root)) {
			queue.offer(root);
		}
	}

	public Iterator<N> iterator() {
		return this;
	}

	private Filter<N> makeFilter(final Filter<N> f) {
		if(f != null) {
			return f;
		}
		return new Filter<N>() {
			public boolean accept(N e) { return true; }
		};
	}

	public boolean hasNext() {
		return !queue.isEmpty();
	}

	public N next() {
		if (queue.isEmpty()) {
			throw new NoSuchElementException();
		}
        current = queue.poll();
        // Records the queue length before this node's children are added, so remove() can drop
        // them again.
        trimSize = queue.size();
        N e = tree.getChild(current);
        while(e != null) {
            if(filter.accept(e)) {
            	queue.offer(e);
            }
            e = tree.getSibling(e);
        }
		return current;
	}

	/**
	 * <b>Note:</b> result of remove() invalidates all but current tree iterators. 
	 */
	public void remove() {
		if (current == null) {
			throw new NoSuchElementException();
		}
		// The children queued for this node are dropped as well, so its subtree is not visited.
		tree.remove(current);
		queue.setSize(trimSize);
		current = null;
	}

}
