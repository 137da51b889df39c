package com.norbevia.perfMonitor.impl;

/**
 * simple enumeration-like class of formats for outpufter.
 *
 */
public class PerfOutputFormatEnum
{

	  /** xml format
	   * 
	   */
	  public static final PerfOutputFormatEnum OUTPUT_FORMAT_XML = new PerfOutputFormatEnum("xml");

	  /** comma separated. 
	   * 
	   */
	  public static final PerfOutputFormatEnum OUTPUT_FORMAT_CSV = new PerfOutputFormatEnum("csv");

	  /**   
	   * @return the format name
	   */
	  public String toString(){
	    // Returns the short name, which the factory places in its error message.
	    return m_value;
	  }

	  /** teh enum.
	   * 
	   */
	  private String m_value;

	  /** create new enum format
	   * 
	   * @param s
	   */
	  private PerfOutputFormatEnum(String s){
	    // The private constructor limits instances to the two constants, so == comparison is
	    // valid.
	    m_value = s;
	  }
}
