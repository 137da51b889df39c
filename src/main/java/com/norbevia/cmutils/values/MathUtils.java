/*
 * Integer helpers for sizing hash tables and similar power-of-two structures.
 */
package com.norbevia.cmutils.values;

public class MathUtils {

	/**
	 * Returns the smallest power of two that is not below n, so 21 gives 32 and 32 gives 32. Any
	 * n of 1 or less gives 1.
	 */
	public static int pow2(int n) {
		return (n <= 1) ? 1 : Integer.highestOneBit(n - 1) << 1;
	}
}
