package com.norbevia.perfMonitor;

/**
 * 
 * performance timer for starting and stopping a measure.
 *
 */
public interface PerfTimer
{
    /** obtain the measured being timed.
     * 
     * @return PerfMeasure
     */
    public PerfMeasure getMeasure();

    /** start the timer.
     * 
     */
    public void start();

    /** stop the timer and return the time delta.
     * this stoppage updates the parent entry
     * 
     * @return long
     */
    public long stop();

    /** is the timer running or not.
     * 
     * @return true if timer is running.
     */
    public boolean isStarted();
}
