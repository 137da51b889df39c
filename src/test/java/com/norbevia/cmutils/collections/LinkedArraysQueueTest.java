/*
 * Tests LinkedArraysQueue, a first-in first-out queue whose elements are held in chunks of a fixed
 * size, here 3. The tests check order across chunk boundaries, null from poll and peek once empty,
 * reuse after emptying, and setSize, which drops elements from the tail and leaves a smaller queue
 * unchanged. Contents are read through the queue's iterator by copying into an ArrayList.
 */
package com.norbevia.cmutils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LinkedArraysQueueTest {

	private static LinkedArraysQueue<Integer> queue(int from, int to) {
		// With chunks of 3, the values 1 to 8 fill [1,2,3], [4,5,6] and [7,8].
		LinkedArraysQueue<Integer> queue = new LinkedArraysQueue<Integer>(3);
		for (int i = from; i <= to; i++) {
			queue.offer(i);
		}
		return queue;
	}

	private static List<Integer> list(Integer... values) {
		return Arrays.asList(values);
	}

	@Test
	public void firstInFirstOutAcrossChunks() {
		LinkedArraysQueue<Integer> queue = queue(1, 8);
		assertEquals(8, queue.size());
		assertEquals(Integer.valueOf(1), queue.poll());
		assertEquals(Integer.valueOf(2), queue.poll());
		assertEquals(Integer.valueOf(3), queue.peek());
		assertEquals(6, queue.size());
		// The copy walks the iterator from head to tail, so it shows the queue order.
		assertEquals(list(3, 4, 5, 6, 7, 8), new ArrayList<Integer>(queue));
		queue.offer(9);
		List<Integer> polled = new ArrayList<Integer>();
		while (!queue.isEmpty()) {
			polled.add(queue.poll());
		}
		assertEquals(list(3, 4, 5, 6, 7, 8, 9), polled);
		assertNull(queue.poll());
		assertNull(queue.peek());
		assertFalse(queue.iterator().hasNext());
		// the emptied queue is used again from its start
		queue.offer(10);
		assertEquals(list(10), new ArrayList<Integer>(queue));
	}

	@Test
	public void setSizeTrimsTheTail() {
		LinkedArraysQueue<Integer> queue = queue(1, 8);
		queue.poll();
		// drops 9, 8 and 7: the whole last chunk and part of the one before
		queue.setSize(4);
		assertEquals(4, queue.size());
		assertEquals(list(2, 3, 4, 5), new ArrayList<Integer>(queue));
		queue.offer(6);
		assertEquals(list(2, 3, 4, 5, 6), new ArrayList<Integer>(queue));
		queue.setSize(3);
		assertEquals(list(2, 3, 4), new ArrayList<Integer>(queue));
		// A size above the current one leaves the queue as it is; it never adds elements.
		queue.setSize(10);
		assertEquals(3, queue.size());
		queue.setSize(1);
		assertEquals(list(2), new ArrayList<Integer>(queue));
		queue.setSize(0);
		assertTrue(queue.isEmpty());
		assertEquals(0, queue.size());

		// trimming a chunk to nothing removes it
		LinkedArraysQueue<Integer> full = queue(1, 6);
		// 1 to 6 fill exactly two chunks, so a size of 3 empties the second chunk entirely.
		full.setSize(3);
		assertEquals(list(1, 2, 3), new ArrayList<Integer>(full));
		full.offer(4);
		// 4 must follow 3, so the offer lands after the trimmed tail, not in the emptied chunk's
		// old place.
		assertEquals(list(1, 2, 3, 4), new ArrayList<Integer>(full));
	}
}
