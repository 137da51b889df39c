package com.norbevia.perfMonitor.impl;

/** custom exception for performance monitor.
 * 
 *
 */
public class PerfException extends Exception
{
	/**  exception id.
	 * 
	 */
	private static final long serialVersionUID = -3454683740109282890L;

	/** standard constructor.
	 * 
	 * @param msg the message.
	 */
	public PerfException(String msg)
	{
		// Carries only a message; the caller's original exception is not chained as a cause.
		super(msg);
	}

	/** standard constructor.
	 *  
	 *
	 */
	public PerfException()
	{
		super();
	}
}
