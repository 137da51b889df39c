/*
 * Static helpers that form-URL-encode strings through URLEncoder, either as UTF-8 or in a charset
 * the caller names. An unsupported charset makes them return null instead of throwing. The buffer
 * variant appends the UTF-8 result, or nothing when encoding yields null.
 */
package com.norbevia.cmutils.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * <code>CMURLEncoder</code> is a URL Encoder.
 * 
 */
public class CMURLEncoder {

	private static Logger log = Hierarchy.getDefaultHierarchy().getLoggerFor(CMURLEncoder.class.getName());
	
	/* Private constructor to ensure no instances of this class.
	 */
	private CMURLEncoder()
	{
	}
	
	/**
	 * Converts a string using URLEncoder.
	 * @param s The string to be converted.
	 * @return Result of conversion.
	 */
	public static String encode(String s)
	{
		String result = null;
		
		try
		{
			// Every Java platform must support UTF-8, so the catch branch below is not expected to
			// run.
			result = URLEncoder.encode(s, "UTF-8");
		}		
		catch(UnsupportedEncodingException uee)
		{
			// Should never get error since the transform requested is UTF-8
			result = null;
		}

		return result;
	}
	
	/**
	 * Encodes a string with the specified encoding. If an exception occurs log the exception and return null.
	 */
	public static String encode(String s, String encoding)
	{
		// A null encoding returns null without calling URLEncoder.
		if (null == encoding)
		{
			return null;
		}
		
		
		String result = null;
		
		try
		{
			result = URLEncoder.encode(s, encoding);
		}		
		catch(UnsupportedEncodingException uee)
		{
			// The failure is only logged and result stays null, so callers see null rather than an
			// exception.
			log.error("An error occured during url encoding.", uee);
		}

		return result;
	}
	
	/**
	 * Converts a string using URLEncoder.
	 * @param s The string to be converted.
	 * @param buf The StringBuffer to which the result is appended.
	 */
	public static void encode(String s, StringBuffer buf)
	{
		String result = encode(s);
		
		// Skips the append when encoding yielded null, leaving buf unchanged.
		if (result != null)
		{
			buf.append(result);
		}
	}
}
