package com.norbevia.perfMonitor;

/**
 * perfMonitor Bean interface to retrieve counter information. 
 */
interface PerfEntryBean {

	/**
	 * Convenience method that returns the summarized total value of the counter (accumulated + current period).
	 *
	 * @return the summarized total value of the counter (accumulated + current period)
	 */ 
	long getTotalCount();

	/**
	 * Returns the last update time of the summarized total value of the counter (accumulated + current period).
	 *
	 * @return The the last update time of the summarized total value of the counter (accumulated + current period)
	 */ 
	long getTotalCountLastUpdateTime();

	/**
	 * Convenience method that returns the current total value of the counter for this period.
	 *
	 * @return the current total value of the counter for this period
	 */ 
	long getThisPeriodCount();
   
	/**
	 * Returns the last update time of the 'This Period' count.
	 *
	 * @return the last update time of the 'This Period' count.
	 */ 
	long getThisPeriodCountLastUpdateTime();

	/**
	 * Convenience method that returns the total value of the counter for last period.
	 *
	 * @return the total value of the counter for last period
	 */ 
	long getLastPeriodCount();

	/**
	 * Returns the last update time of the 'Last Period' count.
	 *
	 * @return the last update time of the 'Last Period' count.
	 */ 
	long getLastPeriodCountLastUpdateTime();
   
	/**
	 * Convenience method that returns the highest watermark for this counter (accumulated + current period).
	 * 
	 * @return the highest watermark for this counter (accumulated + current period).
	 */ 
	long getTotalHighWatermark();

	/**
	 * Returns the last update time of highest watermark for this counter.
	 * 
	 * @return  the last update time of highest watermark for this counter.
	 */ 
	long getTotalHighWatermarkLastUpdateTime();
   
	/**
	 * Returns the highest watermark for this counter for this period.
	 * 
	 * @return the highest watermark for this counter for this period.
	 */ 
	long getThisPeriodHighWatermark();

	/**
	 * Returns the last update time of the highest watermark for this counter for this period.
	 * 
	 * @return the last update time  of the highest watermark for this counter for this period.
	 */ 
	long getThisPeriodHighWatermarkLastUpdateTime();
    
	/**
	 * Returns the highest watermark for this counter for last period.
	 * 
	 * @return  the highest watermark for this counter for last period.
	 */ 
	long getLastPeriodHighWatermark();

	/**
	 * Returns the last update time of the highest watermark for this counter for last period.
	 * 
	 * @return  the last update time of the highest watermark for this counter for last period.
	 */ 
	long getLastPeriodHighWatermarkLastUpdateTime();
 
	/**
	 * Convenience method that returns the lowest watermark for this counter (accumulated + current period).
	 * 
	 * @return  the lowest watermark for this counter (accumulated + current period).
	 */ 
	long getTotalLowWatermark();

	/**
	 * Returns the last update time of the lowest watermark for this counter.
	 * 
	 * @return the last update time of the lowest watermark for this counter.
	 */ 
	long getTotalLowWatermarkLastUpdateTime();
 
	/**
	 * Returns the lowest watermark for this counter for this period.
	 * 
	 * @return  the lowest watermark for this counter for this period.
	 */ 
	long getThisPeriodLowWatermark();

	/**
	 * Returns the last update time of the lowest watermark for this counter for this period.
	 * 
	 * @return  the last update time of the lowest watermark for this counter for this period.
	 */ 
	long getThisPeriodLowWatermarkLastUpdateTime();

	/**
	 * Returns the lowest watermark for this counter for last period.
	 * 
	 * @return   the lowest watermark for this counter for last period.
	 */ 
	long getLastPeriodLowWatermark();

	/**
	 * Returns the last update time of the lowest watermark for this counter for last period. 
	 * 
	 * @return the last update time of the lowest watermark for this counter for last period.
	 */ 
	long getLastPeriodLowWatermarkLastUpdateTime();
}
