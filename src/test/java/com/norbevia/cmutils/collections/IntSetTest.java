/*
 * Tests IntSet, a set of primitive ints with its own iterator type. The tests add 100 values whose
 * spacing puts them in shared buckets, then check contains, remove, size and iteration, reuse of a
 * freed slot, and that -1 is stored and removed like the others. They also check the iterator's
 * rules: remove before next and next past the end both throw.
 */
package com.norbevia.cmutils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

public class IntSetTest {

	/**
	 * Each element must be new to the result, so an iterator that returned a value twice fails
	 * here.
	 */
	private static Set<Integer> contents(IntSet set) {
		Set<Integer> result = new HashSet<Integer>();
		for (IntSet.Iterator it = set.iterator(); it.hasNext();) {
			assertTrue(result.add(it.next()));
		}
		return result;
	}

	@Test
	public void addContainsRemoveAndIterateAcrossARehash() {
		IntSet set = new IntSet();
		Set<Integer> expected = new HashSet<Integer>();
		assertTrue(set.add(-1));
		assertFalse(set.add(-1));
		expected.add(-1);
		for (int i = 0; i < 100; i++) {
			// 32 apart, so the values share buckets and form chains
			assertTrue(set.add(i * 32 - 50));
			expected.add(i * 32 - 50);
		}
		// 14 is 2 * 32 - 50, already added at i = 2, so add reports false.
		assertFalse(set.add(14));
		assertEquals(101, set.size());
		assertTrue(set.contains(-1));
		assertTrue(set.contains(3118));
		// 15 is not of the form i * 32 - 50.
		assertFalse(set.contains(15));
		assertEquals(expected, contents(set));

		assertTrue(set.remove(14));
		assertFalse(set.remove(14));
		assertFalse(set.contains(14));
		assertTrue(set.remove(-1));
		assertFalse(set.contains(-1));
		expected.remove(14);
		expected.remove(-1);
		assertEquals(99, set.size());
		assertEquals(expected, contents(set));

		// a freed slot is reused
		assertTrue(set.add(14));
		assertTrue(set.contains(14));
		assertEquals(100, set.size());
	}

	@Test
	public void iteratorRemovesTheMinusOneAndArrayElements() {
		IntSet set = new IntSet();
		set.add(-1);
		set.add(5);
		set.add(6);
		IntSet.Iterator it = set.iterator();
		try {
			it.remove();
			throw new AssertionError("remove before next");
		} catch (IllegalStateException expectedException) {
		}
		// The test relies on -1 being the first value the iterator returns.
		assertEquals(-1, it.next());
		it.remove();
		assertFalse(set.contains(-1));
		// The order of 5 and 6 is not fixed, so the test keeps whichever comes second and checks
		// that one is gone.
		it.next();
		int second = it.next();
		it.remove();
		assertFalse(set.contains(second));
		assertEquals(1, set.size());
		assertFalse(it.hasNext());
		try {
			it.next();
			throw new AssertionError("next past the end");
		} catch (NoSuchElementException expectedException) {
		}
		set.clear();
		assertTrue(set.isEmpty());
		assertFalse(set.iterator().hasNext());
	}
}
