/*
 * Holds a named category entry that carries only a description and enabled, mandatory and
 * permanent flags. Its output, reset, notification and percentage methods do nothing, so any real
 * data comes from elsewhere. The mandatory flag keeps the category enabled and blocks every change
 * to the enabled state.
 */
package com.norbevia.perfMonitor;

import java.io.PrintStream;

public class PerfCategory implements PerfEntry
{
	protected PerfCategory(final String name, final String description, final int flags)
	{
		this.name = name;
		this.description = description;

		// MANDATORY in flags marks the category mandatory and PERMANENT marks it permanent; other
		// bits are ignored. A mandatory category starts enabled and its enabled state never changes
		// afterwards.
		bMandatory = (flags & PerfOptions.MANDATORY) > 0;
		bPermanent = (flags & PerfOptions.PERMANENT) > 0;
		bEnabled = bMandatory;
	}

	@Override
	public void disable()
	{
		if (!bMandatory)
			bEnabled = false;
	}

	@Override
	public void enable()
	{
		if (!bMandatory)
			bEnabled = true;
	}

	public String getName()
	{
		return name;
	}
	@Override
	public String getDescription()
	{
		return description;
	}
	@Override
	public boolean isEnabled()
	{
		return bEnabled;
	}
	@Override
	public boolean isMandatory()
	{
		return bMandatory;
	}
	@Override
	public void outputToCsv(PrintStream out)
	{
		return; // The base category object is virtual.
	}
	@Override
	public void outputToXml(PrintStream out, boolean bLast)
	{
		return; // The base category object is virtual.
	}
	@Override
	public void resetAll()
	{
		return; // The base category object is virtual.
	}
	@Override
	public void resetPeriod()
	{
		return; // The base category object is virtual.
	}
	@Override
	public void setEnabled(boolean bEnabled)
	{
		if (!bMandatory)
			this.bEnabled = bEnabled;
	}
	@Override
	public void setNotificationObject (PerfNotification notif)
	{
		return; // The base category object is virtual.
	}
	@Override
	public void setPct(PerfEntry base)
	{
		return; // The base category object is virtual.
	}
	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public boolean isPermanent()
	{
		return bPermanent;
	}

	private String name;
	private String description;
	private boolean bEnabled;
	private boolean bMandatory;
	private boolean bPermanent;
}
