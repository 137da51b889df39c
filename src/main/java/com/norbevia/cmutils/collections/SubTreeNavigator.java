/*
 * Limits a navigator to the subtree under a given root by reporting no sibling or parent for that
 * root, so traversals stop there. Every other call passes through unchanged.
 */
package com.norbevia.cmutils.collections;

final class SubTreeNavigator<E> implements TreeNavigator<E> {

	private final TreeNavigator<E> tree;
	private final E root;
	
	SubTreeNavigator(TreeNavigator<E> tree, E root) {
		this.tree = tree;
		this.root = root;
	}

	public E getRoot() {
		return root;
	}

	public E getChild(E node) {
		return tree.getChild(node);
	}

	public E getSibling(E node) {
		return (node == root) ? null : tree.getSibling(node);
	}

	public E getParent(E node) {
		return (node == root) ? null : tree.getParent(node);
	}

	public void remove(E node) {
		tree.remove(node);
	}
	
}
