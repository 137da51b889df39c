package com.norbevia.cmutils.collections;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Queue implementation built from linked fixed-size arrays (add and remove
 * operation takes O(1) even in worst case)
 *
 */
public class LinkedArraysQueue<E> extends AbstractQueue<E> {

	private final int chunkSize;
	private int offset;
	private int limit;
	private LinkedList<E[]> chunks;

	/**
	 * Create queue with default chunk size
	 */
	public LinkedArraysQueue() {
		this(256);
	}

	/**
	 * Create queue with custom chunk size
	 * 
	 * @param chunkSize size of chunk (allocation block)
	 */
	public LinkedArraysQueue(int chunkSize) {
		chunks = new LinkedList<E[]>();
		this.chunkSize = chunkSize;
		chunks.add(newChunk());
	}

	@SuppressWarnings("unchecked")
	private E[] newChunk() {
		return (E[]) new Object[chunkSize];
	}

	@Override
	public boolean isEmpty() {
		// Empty only when one chunk is left and its read and write positions meet.
		return chunks.size() == 1 && limit == offset;
	}
	
	@Override
	public int size() {
		// Example: with chunk size 256, three chunks, offset 10 and limit 5, the size is
		// 2*256-10+5 = 507.
		return (chunks.size()-1)*chunkSize - offset + limit;		
	}
	
	@Override
	public boolean offer(E v) {
		// A full last chunk starts a new chunk, so adding never copies existing elements.
		if(limit == chunkSize) {
			chunks.add(newChunk());
			limit = 0;
		}
		E[] chunk = chunks.getLast();
		chunk[limit] = v;
		limit++;
		return true;
	}

	@Override
	public E poll() {
		if(isEmpty()) {
			return null;
		}
		E[] chunk = chunks.getFirst();
		E result = chunk[offset];
		offset++;
		if(offset == chunkSize) {
			if(chunks.size() > 1) {
				chunks.removeFirst();
			}
			else {
				// With one chunk left and fully read, writing restarts at the start of that same
				// chunk.
				limit = 0;
			}
			offset = 0;
		}
		// Resetting both positions once empty lets the single chunk be reused from the start.
		if(isEmpty()) {
			limit = 0;
			offset = 0;
		}
		return result;
	}

	@Override
	public E peek() {
		if(isEmpty()) {
			return null;
		}
		E[] chunk = chunks.getFirst();
		return chunk[offset];
	}

	/** 
	 * Set next size of queue by dropping elements from the tail.
	 * If <code>size >= size()</code> operation has no effect.
	 * @param size next size of queue
	 * 
	 */
	public void setSize(int size) {
		int qsize = size();
		if(qsize <= size) {
			return;
		}
		if(size == 0) {
			clear();
			return;
		}

		// number of elements to drop from the tail
		size = qsize - size;

		// Whole tail chunks are dropped while the count to drop exceeds what the last chunk holds;
		// the chunk before a full one is full, so limit becomes chunkSize.
		while(size > limit) {
			chunks.removeLast();
			size -= limit;
			limit = chunkSize;
		}

		limit -= size;

		if (chunks.size() == 1) {
			if(limit == offset) {
				offset = 0;
				limit = 0;
			}
		}
		else if (limit == 0) {
			chunks.removeLast();
			limit = chunkSize;
		}
	}

	@Override
	public void clear() {
		if(isEmpty()) {
			return;
		}
		E[] chunk = chunks.getFirst();
		chunks.clear();
		// The first chunk is kept because the queue always holds at least one chunk.
		chunks.add(chunk);
		limit = 0;
		offset = 0;
	}
	
	@Override
	public Iterator<E> iterator() {
		return new QueueIterator();
	}
	
	private class QueueIterator implements Iterator<E> {
		
		private Iterator<E[]> chunksIterator;
		private E[] currentChunk;
		private int pos;
		
		private QueueIterator() {
			chunksIterator = chunks.iterator();
			pos = offset;
			if(chunksIterator.hasNext()) {
				currentChunk = chunksIterator.next();
				if(!chunksIterator.hasNext()) {
					// With only one chunk and no unread elements the iterator starts exhausted.
					if(pos == limit) {
						currentChunk = null;
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return currentChunk != null;
		}

		@Override
		public E next() {
			if(currentChunk == null) {
				throw new NoSuchElementException();
			}
			E result = currentChunk[pos];
			pos++;
			if(chunksIterator.hasNext()) {
				if(pos == chunkSize) {
					pos = 0;
					currentChunk = chunksIterator.next();
				}
			}
			else {
				if(pos == limit) {
					currentChunk = null;
				}
			}
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}


}
