/*
 * Defines three counter value kinds as singleton constants used to tag notifications; the private
 * constructor prevents other instances, so they compare by identity and toString gives the display
 * label.
 */
package com.norbevia.perfMonitor;

public class PerfCounterTypeEnum {

	public final static PerfCounterTypeEnum CTR_COUNT = new PerfCounterTypeEnum("Count");
	public final static PerfCounterTypeEnum CTR_HIGH_WATERMARK = new PerfCounterTypeEnum("High Watermark");
	public final static PerfCounterTypeEnum CTR_LOW_WATERMARK = new PerfCounterTypeEnum("Low Watermark");

	public String toString() {
		return m_value;
	}

	/* Constructor */
	private PerfCounterTypeEnum(String value) {
		m_value = value;
	}

	/* Attribute */
	private String m_value;
}
