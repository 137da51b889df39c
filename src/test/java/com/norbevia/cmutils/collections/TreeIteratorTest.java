/*
 * Tests the preorder, postorder and level-order tree iterators over a small tree reached only
 * through a TreeNavigator, which gives the root, first child, next sibling and parent of a node
 * and can remove one. Each test builds a fresh tree because removal changes it. The tests check
 * the visiting order, that a filter rejecting a node hides its whole subtree, that a start node
 * limits the walk to its subtree, and that remove during iteration takes the node and its subtree
 * out of both the walk and the tree.
 */
package com.norbevia.cmutils.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class TreeIteratorTest {

	/** A node of the test tree, which a caller would navigate with its own TreeNavigator. */
	private static class Node {
		final String name;
		final List<Node> children = new ArrayList<Node>();
		Node parent;

		Node(String name, Node... children) {
			this.name = name;
			for (Node child : children) {
				child.parent = this;
				this.children.add(child);
			}
		}
	}

	/**
	 * Children are reached as a first child followed by a chain of next siblings; the root has no
	 * parent and so no sibling.
	 */
	private static class Navigator implements TreeNavigator<Node> {
		final Node root;

		Navigator(Node root) {
			this.root = root;
		}

		public Node getRoot() {
			return root;
		}

		public Node getChild(Node node) {
			// Null marks a leaf.
			return node.children.isEmpty() ? null : node.children.get(0);
		}

		public Node getSibling(Node node) {
			if (node.parent == null) {
				return null;
			}
			List<Node> siblings = node.parent.children;
			// Node does not override equals, so indexOf finds the node by identity.
			int next = siblings.indexOf(node) + 1;
			return next < siblings.size() ? siblings.get(next) : null;
		}

		public Node getParent(Node node) {
			return node.parent;
		}

		public void remove(Node node) {
			node.parent.children.remove(node);
		}
	}

	//       a
	//     / | \
	//    b  c  d
	//   / \    |
	//  e   f   g
	private static Navigator tree() {
		return new Navigator(new Node("a", new Node("b", new Node("e"), new Node("f")), new Node("c"),
				new Node("d", new Node("g"))));
	}

	private static String names(Iterable<Node> nodes) {
		StringBuilder names = new StringBuilder();
		for (Node node : nodes) {
			names.append(node.name);
		}
		return names.toString();
	}

	/**
	 * Records every name returned, including the one removed, and removes it right after next
	 * returned it, which is when remove is allowed.
	 */
	private static String walk(Iterator<Node> it, String toRemove) {
		StringBuilder names = new StringBuilder();
		while (it.hasNext()) {
			Node node = it.next();
			names.append(node.name);
			if (node.name.equals(toRemove)) {
				it.remove();
			}
		}
		return names.toString();
	}

	@Test
	public void visitsTheTreeInEachOrder() {
		Navigator tree = tree();
		// Preorder puts a parent before its children, postorder after them, and level order goes
		// depth by depth, left to right.
		assertEquals("abefcdg", names(TraverseOrder.preorder.createIterator(tree)));
		assertEquals("efbcgda", names(TraverseOrder.postorder.createIterator(tree)));
		assertEquals("abcdefg", names(TraverseOrder.levelorder.createIterator(tree)));
	}

	@Test
	public void filterSkipsARejectedNodeWithItsSubtree() {
		Navigator tree = tree();
		Filter<Node> notB = node -> !node.name.equals("b");
		// Rejecting b also hides e and f in every order.
		assertEquals("acdg", names(TraverseOrder.preorder.createIterator(tree, notB)));
		assertEquals("cgda", names(TraverseOrder.postorder.createIterator(tree, notB)));
		assertEquals("acdg", names(TraverseOrder.levelorder.createIterator(tree, notB)));
		Filter<Node> notA = node -> !node.name.equals("a");
		// Rejecting the root leaves nothing to visit.
		assertEquals("", names(TraverseOrder.preorder.createIterator(tree, notA)));
		assertEquals("", names(TraverseOrder.postorder.createIterator(tree, notA)));
		assertEquals("", names(TraverseOrder.levelorder.createIterator(tree, notA)));
	}

	@Test
	public void subtreeRootLimitsTheWalk() {
		Navigator tree = tree();
		Node b = tree.root.children.get(0);
		// The walk stays inside b's subtree and never reaches c or d.
		assertEquals("bef", names(TraverseOrder.preorder.createIterator(tree, b)));
		assertEquals("efb", names(TraverseOrder.postorder.createIterator(tree, b)));
		assertEquals("bef", names(TraverseOrder.levelorder.createIterator(tree, b)));
		Filter<Node> notE = node -> !node.name.equals("e");
		// The filter applies below the start node as well, so e is skipped.
		assertEquals("bf", names(new PreorderTreeIterator<Node>(tree, b, notE)));
		assertEquals("fb", names(new PostorderTreeIterator<Node>(tree, b, notE)));
	}

	@Test
	public void removeDuringIterationDropsTheNodeAndItsSubtree() {
		Navigator tree = tree();
		// Once b is removed its children e and f are not visited, the walk goes on at c, and the
		// next line shows b gone from the tree.
		assertEquals("abcdg", walk(new PreorderTreeIterator<Node>(tree), "b"));
		assertEquals("acdg", names(TraverseOrder.preorder.createIterator(tree)));

		// with a filter, the next node is b's first accepted child f
		tree = tree();
		assertEquals("abcdg", walk(new PreorderTreeIterator<Node>(tree, node -> !node.name.equals("e")), "b"));
		assertEquals("acdg", names(TraverseOrder.preorder.createIterator(tree)));

		tree = tree();
		// In postorder b comes after its children, so removing it changes nothing already visited;
		// c, g, d and a follow as before.
		assertEquals("efbcgda", walk(new PostorderTreeIterator<Node>(tree), "b"));
		assertEquals("cgda", names(TraverseOrder.postorder.createIterator(tree)));

		tree = tree();
		assertEquals("abcdg", walk(new LevelorderTreeIterator<Node>(tree), "b"));
		assertEquals("acdg", names(TraverseOrder.levelorder.createIterator(tree)));

		Iterator<Node> it = new PreorderTreeIterator<Node>(tree());
		try {
			it.remove();
			throw new AssertionError("remove before next");
		} catch (IllegalStateException expected) {
		}
	}
}
