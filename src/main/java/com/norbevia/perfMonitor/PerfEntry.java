/*
 * Sets the contract shared by categories and counters: flag queries, enabled control, description,
 * percentage base, CSV and XML output, period and full resets, and notification hookup.
 */
package com.norbevia.perfMonitor;

import java.io.PrintStream;

public interface PerfEntry
{
	boolean isPermanent();
	boolean isMandatory();
	boolean isEnabled();
	void enable();
	void disable();
	void setEnabled(boolean enabled);
	
	String getDescription();
	
	void setPct(PerfEntry base);
	
	void outputToCsv(PrintStream out);
	void outputToXml(PrintStream out, boolean bOutputLastPeriod);

	void resetAll();
	void resetPeriod();
	
	void setNotificationObject(PerfNotification notif);
}
