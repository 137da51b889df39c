/*
 * Keeps a set of ints in chained hash buckets. hashes holds, for each bucket, the data index of
 * its first entry, and data stores each entry as a value followed by the index of the next entry
 * in the chain. Because -1 marks empty slots and chain ends, the value -1 itself is tracked only
 * by the hasMinusOne flag. Freed entries are reused through a free list, and add rebuilds the
 * table when the count nears the threshold.
 */
package com.norbevia.cmutils.collections;

import com.norbevia.cmutils.values.MathUtils;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Set of primitive <code>int</code> values.
 *
 */
public class IntSet {
	int[] hashes;
	int[] data;
	int free = -1;
	int data_size = 0;
	int size = 0;
	int threshold = 0;
	int mask;
	boolean hasMinusOne;

	/**
	 * Creates set with initial capacity 16.
	 */
	public IntSet() {
		this(16);
	}

	/**
	 * Creates set with initial capacity cap (at least 8).
	 * 
	 * @param cap
	 *            minimum predicted capacity required
	 */
	public IntSet(int cap) {
		if (cap < 8) cap = 8;
		init(cap);
	}

	private void init(int cap) {
		// Each entry takes two ints in data, so cap entries need cap*2 slots. The bucket count is
		// derived from cap*4/3, and the threshold is three quarters of it.
		int c = MathUtils.pow2(cap*4/3);
		mask = c - 1;
		threshold = c*3/4;
		hashes = new int[c];
		Arrays.fill(hashes, -1);
		data = new int[cap*2];
		Arrays.fill(data, -1);
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	public boolean contains(int i) {
		if (i == -1) return hasMinusOne;
		for (int pos = hashes[i&mask]; pos >= 0; pos = data[pos+1]) {
			if (data[pos] == i) {
				return true;
			}
		}
		return false;
	}

	public boolean remove(int elem) {
		if (elem == -1) {
			if (hasMinusOne) {
				hasMinusOne = false;
				size--;
				return true;
			}
			return false;
		}
		int hash = elem&mask;
		int pos = hashes[hash];
		int prev = -1;
		while(pos >= 0 && data[pos] != elem) {
			prev = pos;
			pos = data[pos+1];
		}
		if (pos < 0) return false;
		if (prev == -1) hashes[hash] = data[pos+1];
		else data[prev+1] = data[pos+1];
		// The freed pair is pushed onto the free list through its link field, and its value is set
		// to -1 so that rehash and the iterator skip it.
		data[pos+1] = free;
		free = pos;
		data[pos] = -1;
		size--;
		return true;
	}

	public boolean add(int i) {
		if (contains(i)) return false;
		if (i == -1) {
			hasMinusOne = true;
			size++;
			return true;
		}
		if (size + 1 >= threshold) rehash();
		int k = i&mask;
		int pos;
		if (free < 0) {
			if (data_size >= data.length) expandData();
			pos = data_size;
			data_size += 2;
		} else {
			pos = free;
			free = data[free+1];
		}
		data[pos] = i;
		data[pos+1] = hashes[k];
		hashes[k] = pos;
		size++;
		return true;
	}

	private void expandData() {
		int[] tmp = new int[data.length*2];
		System.arraycopy(data, 0, tmp, 0, data.length);
		Arrays.fill(tmp, data.length, tmp.length, -1);
		data = tmp;
	}

	private void rehash() {
		int[] old_data = data;
		free = -1;
		// Size restarts at the -1 flag's share because each re-added value counts itself again.
		// Threshold is doubled first so the nested add calls never trigger another rehash.
		size = (hasMinusOne) ? 1 : 0;
		threshold *= 2;
		data_size = 0;
		mask = (hashes.length << 1) - 1;
		hashes = new int[hashes.length << 1];
		Arrays.fill(hashes, -1);
		data = new int[old_data.length];
		Arrays.fill(data, -1);
		for (int i = 0; i < old_data.length; i += 2) {
			if (old_data[i] != -1) {
				add(old_data[i]);
			}
		}
	}

	public void clear() {
		size = 0;
		free = -1;
		data_size = 0;
		hasMinusOne = false;
		Arrays.fill(data, -1);
		Arrays.fill(hashes, -1);
	}
	
	public Iterator iterator() {
		return new Iterator();
	}

	public class Iterator {
		private int pos = -2; // -2 - before first data slot, -1 - the -1 element comes first, 0.. data slot of last returned element
		private int next = -2; 
		
		private Iterator() {
			if (hasMinusOne) pos = -1;
		}
		
		public int next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			if (pos == -1) {
				pos = next;
				return -1;
			}
			pos = next;
			return data[pos];
		}

		public boolean hasNext() {
			// pos differs from next only while a found slot is waiting to be returned. Otherwise
			// the scan resumes two ints after the last slot and skips values marked -1.
			if (pos != next) return true;
			for (int i = next+2; i < data_size; i += 2) {
				if (data[i] != -1) {
					next = i;
					return true;
				}
			}
			return false;
		}
		public void remove() {
			// After -1 is returned, pos takes the initial next value of -2. So -2 with the flag
			// set means -1 was the last element returned.
			if (pos == -2) {
				if (hasMinusOne) {
					IntSet.this.remove(-1);
					return;
				}
			}
			else if (pos != -1 && pos < data_size) {
				if (data[pos] != -1) {
					IntSet.this.remove(data[pos]);
					return;
				}
			}
			throw new IllegalStateException();
		}
	}
}
