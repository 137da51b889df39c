package com.norbevia.perfMonitor.impl;

import com.norbevia.perfMonitor.PerfEntry;

/**
 * interface representing the performance  outputters.
 *
 */
public interface PerfOutput
{
	/** one time will go at app level after clear operation.
	 * 
	 */
	public void initialize();

	/** one before first outputToSystem call for a time stamp
	 * 
	 */
	public void beforeOutput();

	/** per each metric to write
	 * 
	 * @param sEntry
	 * @param entry
	 * @param bDoRollup
	 */
	public void outputToSystem(String sEntry, PerfEntry entry, boolean bDoRollup);

	/** one time written. after all the time metrics are done for last time slice 
	 * 
	 */
	public void afterOutput();

	/** dispose of the outputter. all done.
	 * 
	 */
	public void close();
}
