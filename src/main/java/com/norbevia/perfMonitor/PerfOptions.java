package com.norbevia.perfMonitor;

/**
 * used when you create measure objects that are tracked.
 * 
 *
 */
public class PerfOptions 
{	
	//permitted values for creating a measure.	
    /**
    Indicates that measure is currently optional.  When disabled, timers/counters for measure will have
    no effect.  However, when enabled measure properties can be modified
    */
    public static final int OPTIONAL   = 0x01;
    
    /**
    Indicates that measure is currently mandatory.  When disabled, timers/counters for measure will have
    no effect.  However, when enabled measure properties can NEVER be modified.
    */
    public static final int MANDATORY  = 0x02;
    
    /**
     * permantently enabled.
     */
    public static final int PERMANENT  = 0x04;
    
    
    //specifies the default options
	/**
    DEFAULT (OPTIONAL)
    */
    public static final int DEFAULT  = OPTIONAL;

}
