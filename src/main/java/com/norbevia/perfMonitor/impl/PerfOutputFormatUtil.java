/*
 * Turns long and double values into digit strings using the default locale's number format, with
 * either no fraction digits or exactly three.
 */
package com.norbevia.perfMonitor.impl;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * simple utility to format numbers in performace data
 *
 */
public class PerfOutputFormatUtil
{
	/**     
	 * @param n
	 * @return
	 *
	 * 
	 */
	public static String formatNumber(long n)
	{
		String sRet = "";
		NumberFormat nf = NumberFormat.getInstance();
		// If the locale's format is not a DecimalFormat, the method returns an empty string.
		if (nf instanceof DecimalFormat)
		{
			DecimalFormat df = (DecimalFormat)nf;
			df.setGroupingUsed(true);
			df.setMaximumFractionDigits(0);
			df.setMinimumFractionDigits(0);
			// Applying the pattern replaces the grouping and fraction settings made just above, so
			// the output has no grouping separators.
			df.applyPattern("########0");
			sRet = df.format(n);
		}
		return sRet;
	}

	/**  format standard 
	 *    
	 * @param n
	 * @return
	 *
	 * 
	 */
	public static String formatNumber(double n)
	{
		String sRet = "";
		NumberFormat nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat)
		{
			DecimalFormat df = (DecimalFormat)nf;
			df.setGroupingUsed(true);
			df.setMaximumFractionDigits(0);
			df.setMinimumFractionDigits(0);
			df.applyPattern("########0");
			// Rounds half-even to a whole number, so 2.5 gives "2" and 3.5 gives "4".
			sRet = df.format(n);
		}
		return sRet;
	}

	/** format interesting.
	 * 
	 * @param n
	 * @return
	 *
	 * 
	 */
	public static String formatNumber_3Decimals(double n)
	{
		String sRet = "";
		NumberFormat nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat)
		{
			DecimalFormat df = (DecimalFormat)nf;
			df.setGroupingUsed(true);
			df.setMaximumFractionDigits(3);
			df.setMinimumFractionDigits(3);
			// Always three decimals, so 1.23456 gives "1.235" and 2 gives "2.000", with the
			// locale's decimal separator.
			df.applyPattern("########0.000");
			sRet = df.format(n);
		}
		return sRet;
	}
}
