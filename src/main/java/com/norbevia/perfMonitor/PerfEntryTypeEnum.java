/*
 * Lists five entry kinds as singleton constants with display labels; the private constructor keeps
 * the set fixed so instances compare by identity, and the class is visible only within its
 * package.
 */
package com.norbevia.perfMonitor;

class PerfEntryTypeEnum {

	public final static PerfEntryTypeEnum CATEGORY = new PerfEntryTypeEnum("Category");
	public final static PerfEntryTypeEnum COUNT = new PerfEntryTypeEnum("Count");
	public final static PerfEntryTypeEnum TIME = new PerfEntryTypeEnum("Time");
	public final static PerfEntryTypeEnum SIZE = new PerfEntryTypeEnum("Size");
	public final static PerfEntryTypeEnum INVALID = new PerfEntryTypeEnum("Invalid");

	public String toString() {
		return m_value;
	}

	/* Constructor */
	private PerfEntryTypeEnum(String value) {
		m_value = value;
	}

	/* Attribute */
	private String m_value;

}
