package com.norbevia.cmutils.values;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CMIntTest {

	@Test
	public void sizesWithUnitsAndPlainNumbers() {
		assertEquals(10 * 1024 * 1024, new CMInt("10 MB").intValue());
		assertEquals(1024 * 1024 * 1024, new CMInt(" 1GB ").intValue());
		assertEquals(3 * 1024, new CMInt("3KB").intValue());
		assertEquals(4096, new CMInt(4, "KB").intValue());
		assertEquals(2 * 1024 * 1024, new CMInt(2, CMInt.MEGABYTE).intValue());
		assertEquals(-12, new CMInt("-12").intValue());
		CMInt value = new CMInt(5);
		value.setValue("2 KB");
		assertEquals("2048", value.toString());
	}

	@Test
	public void badUnitsAndNumbersAreRefused() {
		for (String bad : new String[] {"10MB!", "KB 10", "10 MB MB"}) {
			try {
				new CMInt(bad);
				throw new AssertionError("accepted " + bad);
			} catch (UnsupportedOperationException expected) {
			}
		}
		try {
			new CMInt(4, "kb");
			throw new AssertionError("accepted unit kb");
		} catch (UnsupportedOperationException expected) {
		}
		// sizes past the int range are refused, not wrapped around
		for (String tooLarge : new String[] {"2 GB", "2097152 KB"}) {
			try {
				new CMInt(tooLarge);
				throw new AssertionError("accepted " + tooLarge);
			} catch (ArithmeticException expected) {
			}
		}
		try {
			new CMInt(4, CMInt.GIGABYTE);
			throw new AssertionError("accepted 4 GB");
		} catch (ArithmeticException expected) {
		}
		for (String bad : new String[] {"abc", "10 TB", "x KB"}) {
			try {
				new CMInt(bad);
				throw new AssertionError("accepted " + bad);
			} catch (NumberFormatException expected) {
			}
		}
	}
}
