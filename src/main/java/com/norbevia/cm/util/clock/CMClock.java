/*
 * Monotonic tick source for timing. Ticks are nanoseconds from System.nanoTime, so only the
 * difference of two readings has a meaning.
 */
package com.norbevia.cm.util.clock;

public class CMClock {

	private static final double TICKS_PER_MILLI = 1000000.0;

	public static long getTicks() {
		return System.nanoTime();
	}

	/**
	 * Converts a tick count to milliseconds, rounded to the nearest whole one: 1500000 ticks give
	 * 2.0.
	 */
	public static double convertAndRoundTicksToMillis(long ticks) {
		return Math.round(ticks / TICKS_PER_MILLI);
	}
}
