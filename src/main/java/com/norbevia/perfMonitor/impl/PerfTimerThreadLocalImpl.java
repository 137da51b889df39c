package com.norbevia.perfMonitor.impl;

import com.norbevia.cm.util.clock.CMClock;
import com.norbevia.perfMonitor.PerfMeasure;
import com.norbevia.perfMonitor.PerfTimer;

/**
 * recording thread specific timer implementation.
 * 
 * this is recording timer.
 * 
 *
 */
public class PerfTimerThreadLocalImpl implements PerfTimer
{
	/** thread specific timer state used to record elapse time.
	 * 
	 */
	private static class TimerState
	{
		/** start time.
		 * 
		 */
		long nStartTicks;
		/** stop time.
		 * 
		 */
		long nFinishTicks; 
		
		/** is timer started.
		 * 
		 */
		boolean m_started;
	}

	/**
	 * thread specific state for timer implementation.
	 */
	private static class ThreadLocalState extends ThreadLocal<TimerState>
	{
		  /*  
		   * @return
		   *
		   * 
		   */
		  public TimerState initialValue(){   
		    // Each thread gets its own start state on first use, so timings on different threads
		    // do not mix.
		    return new TimerState();
		  }

		  /**     
		   * @return
		   *
		   * 
		   */
		  public TimerState getState(){
		    return super.get();
		  } 
	}

	/**
	 * thread specific state.
	 */
	private ThreadLocalState mState = new ThreadLocalState();
	
	/**
	 * measure who created this recorder (timer)
	 */
	private PerfMeasure mEntry = null;

	/** create new timer.
	 * 
	 */
	public PerfTimerThreadLocalImpl(PerfMeasure entry)
	{
		mEntry = entry;
	}

	/** parent for this timer.
	 * 
	 */
	public PerfMeasure getMeasure()
	{
		return mEntry;
	}

	/** start the timer state for this thread.
	 * 
	 */
	public void start()
	{
		// When disabled, no state is recorded and a later stop returns 0.
		if (! mEntry.isEnabled()) return;
		TimerState state = mState.getState();

		try {
	  		state.nStartTicks = getSystemTicks();
	  		state.m_started = true;
		} catch (Throwable t) {
			// not sure why we'd care about recording these errors
		}
	}

	/**
	 * get actual time.
	 *
	 */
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

	/**
	 * stop recording timer state.
	 */
	public long stop()
	{
		TimerState state = mState.getState();
		long nTotalTicks;
		long nTotalMillis = 0;
		boolean bRecordTicks = true;
		
		// Checked before the started flag, so disabling mid-run leaves this thread's flag set
		// until the next enabled stop.
		if (!mEntry.isEnabled()) return 0;
		// A stop without a matching start on the same thread records nothing.
		if (!state.m_started) return 0; // just ignore a stop if timer was never started

		// Cleared before reading the clock, so a failed read still ends the run.
		state.m_started = false;

		try {
	  		state.nFinishTicks = getSystemTicks();
		} catch (Throwable t) {
			// not sure why we'd care about recording these errors
			bRecordTicks = false;
		}

		if (bRecordTicks) {
			
			nTotalTicks = state.nFinishTicks - state.nStartTicks;
			
			// A zero or negative delta is not added to the measure.
			if (nTotalTicks > 0) {
				nTotalMillis = ticksToMillisRounded(nTotalTicks);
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
		return (long)CMClock.convertAndRoundTicksToMillis(totalTicks);
	}

	public boolean isStarted()
	{
		// Reports only the calling thread's timer.
		return mState.getState().m_started;
	}
}
