package com.norbevia.perfMonitor.impl;

import com.norbevia.cm.util.clock.CMClock;
import com.norbevia.perfMonitor.PerfMeasure;
import com.norbevia.perfMonitor.PerfTimer;

/**
 * standard timer implementation.
 *
 */
public class PerfTimerImpl implements PerfTimer
{
	public PerfTimerImpl(PerfMeasure entry)
	{
		mEntry = entry;
	}

	public PerfMeasure getMeasure()
	{
		return mEntry;
	}

	/** do the available system ticks.
	 * not sure if this maps to the system timer clock
	 */
	public void start()
	{
		try {
	  		// If the clock fails, getSystemTicks returns 0, which becomes the start value.
	  		nStartTicks = getSystemTicks();
	  		m_started = true;
		} catch (Throwable t) {
			// this can throw exceptions, we don't care
		}
	}

	protected long getSystemTicks()
	{
		long ticks = 0;
		try {
			ticks =  CMClock.getTicks();
		} catch (Exception e) {
			ticks = 0;
		}
		return ticks;
	}

	public long stop() {
		long nTotalTicks;
		long nTotalMillis = 0;

		// A stop without a start, or a second stop, records nothing.
		if (!m_started) return 0;

		try {
	  		nFinishTicks = getSystemTicks();
			m_started = false;
		} catch (Throwable t) {
			// this can throw exceptions, we don't care
		}

		// A zero or negative delta, from an unset or failed clock, records nothing and returns 0.
		nTotalTicks = nFinishTicks - nStartTicks;

		if (nTotalTicks > 0) {
			nTotalMillis = ticksToMillisRounded(nTotalTicks);
			// The time is still returned when the measure is disabled, but it is only added when
			// enabled.
			if (mEntry.isEnabled()) {
				mEntry.incr(nTotalMillis);
			}
		}

		return nTotalMillis;
	}

	/** convert ticks to rounded ms.
	 * 
	 * @param totalTicks
	 * @return
	 */
	protected long ticksToMillisRounded(long totalTicks)
	{
		// Rounding is delegated to the clock; the double result is truncated by the cast.
		return (long)CMClock.convertAndRoundTicksToMillis(totalTicks);
	}

	/** is status currently running or stopped.
	 * 
	 * 
	 */
	public boolean isStarted()
	{
		return m_started;
	}

	/** measure who created this. probably not needed.
	 * 
	 */
	private PerfMeasure mEntry = null;

	/** tick when started.
	 * 
	 */
	private long nStartTicks;
	/** tick when finished.
	 * 
	 */
	private long nFinishTicks;

	/** for whatever reason, is timer started or not.
	 * 
	 */
	private boolean m_started;
}
