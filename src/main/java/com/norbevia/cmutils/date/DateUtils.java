/*
 * Collects static time zone helpers: ISO-style UTC formatting of a Calendar, conversion of GMT
 * wall-clock fields into the default zone, a fixed-offset calendar for local zones with daylight
 * saving, and time-of-day normalisation through DateTimeParser. The static block sets up the
 * shared state once. It configures the GMT formatter and, from the JVM default zone captured at
 * class load, the fixed standard and daylight offset zones. setDefaultTimeZone later changes only
 * defaultTimeZone, which getUTCTime and getDefaultTimeZone read, and not the DST fields.
 */
package com.norbevia.cmutils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	
	protected static boolean localTimeZoneUsesDST_ = false;
	protected static int tzDSTSavings_ = 0;
	protected static java.util.TimeZone stdTimeZone_,dstTimeZone_,localTimeZone_;
	protected static final java.util.TimeZone utcTimeZone = java.util.TimeZone.getTimeZone("GMT-0");
	protected static final java.util.TimeZone gmtTimeZone = java.util.TimeZone.getTimeZone("GMT");
	protected static java.util.TimeZone defaultTimeZone = java.util.TimeZone.getDefault();
	/**
	 * SimpleDateFormat keeps mutable state while formatting, so normailizeTime uses this shared
	 * instance only inside a block synchronized on it.
	 */
	private static SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	static
	{
		// The formatter gets its own clone, so it does not share the gmtTimeZone object.
		zulu.setTimeZone((TimeZone)gmtTimeZone.clone());		
		
		initializeTimeZoneInfo(defaultTimeZone);
	}

	public static TimeZone getUTCTimeZone()
	{
		// Callers receive a clone, so changing it cannot affect the shared zone.
		return (TimeZone)utcTimeZone.clone();
	}
	
	public static TimeZone getDefaultTimeZone()
	{
		return (TimeZone)defaultTimeZone.clone();
	}
	
	/*
	 * Evaluates the current default time zone for DST compatibility issues.
	 */
	protected static void initializeTimeZoneInfo(TimeZone defaultTimeZone) 
	{
		localTimeZone_ = defaultTimeZone;
		// Only zones that observe daylight time and sit west of GMT get fixed-offset zones. For
		// all others getDSTNeutralCalendar falls back to the default calendar.
		if (localTimeZone_.useDaylightTime() && localTimeZone_.getRawOffset() < 0)//only for DST zones west of GMT
		{
			localTimeZoneUsesDST_ = true;
			tzDSTSavings_ = localTimeZone_.getDSTSavings();
			
			// calculate standard time UTC offset
		    String STUTCStr = getUTCOffsetTimeZoneID(localTimeZone_.getRawOffset());
		    stdTimeZone_ = java.util.TimeZone.getTimeZone(STUTCStr);
			
			// calculate daylight savings time UTC offset
		    String DSTUTCStr = getUTCOffsetTimeZoneID(localTimeZone_.getRawOffset()+tzDSTSavings_);
			// Example: a raw offset of -18000000 with 3600000 savings gives GMT-05:00 for standard
			// time and GMT-04:00 for daylight time.
			dstTimeZone_ = java.util.TimeZone.getTimeZone(DSTUTCStr);
		}
	}
	
	/**
	 * Convert the given Calendar date object to a String date format
	 * that is compatible with XML DateTime format. This ISO date has
	 * the format: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Calendar should be in
	 * UTC time.
	 * 
	 * @param calendar
	 */
	public static String getIsoDate(Calendar calendar){
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		// Calendar months are zero-based, hence the +1. The year is written unpadded, so years
		// under 1000 give fewer than four digits.
		buffer.append(twoDigit(calendar.get(Calendar.MONTH)+1));
		buffer.append("-");
		buffer.append(twoDigit(calendar.get(Calendar.DATE)));
		buffer.append("T");
		buffer.append(twoDigit(calendar.get(Calendar.HOUR_OF_DAY)));
		buffer.append(":");
		buffer.append(twoDigit(calendar.get(Calendar.MINUTE)));
		buffer.append(":");
		buffer.append(twoDigit(calendar.get(Calendar.SECOND)));
		buffer.append(".");
		buffer.append(threeDigit(calendar.get(Calendar.MILLISECOND)));
		// The fields are read in the calendar's own zone, so the Z suffix is only correct when the
		// calendar is in UTC, as the Javadoc requires.
		buffer.append("Z");
		return buffer.toString();
	}
	
	public static long getUTCTime() {
		    return getUTCTime(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Reads the instant's wall-clock fields in GMT and rebuilds the same fields in
	 * defaultTimeZone. With a default of GMT+02:00, 12:00 GMT becomes the instant of 12:00 at
	 * +02:00, which is two hours earlier.
	 */
	public static long getUTCTime(Date date) {
		    Calendar gmtWithLocalTimeCalendar = DateUtils.getGMTCalendar();
		    gmtWithLocalTimeCalendar.setTimeInMillis(date.getTime());
		    return getUTCCalendar(gmtWithLocalTimeCalendar).getTimeInMillis();
	}
	
	private static Calendar getUTCCalendar(Calendar gmtWithLocalTimeCalendar) {
		    Calendar utcCalendar = Calendar.getInstance(defaultTimeZone);
		    utcCalendar.set(Calendar.YEAR, gmtWithLocalTimeCalendar.get(Calendar.YEAR));
		    utcCalendar.set(Calendar.MONTH, gmtWithLocalTimeCalendar.get(Calendar.MONTH));
		    utcCalendar.set(Calendar.DATE, gmtWithLocalTimeCalendar.get(Calendar.DATE));
		    utcCalendar.set(Calendar.HOUR_OF_DAY, gmtWithLocalTimeCalendar.get(Calendar.HOUR_OF_DAY));
		    utcCalendar.set(Calendar.MINUTE, gmtWithLocalTimeCalendar.get(Calendar.MINUTE));
		    utcCalendar.set(Calendar.SECOND, gmtWithLocalTimeCalendar.get(Calendar.SECOND));
		    utcCalendar.set(Calendar.MILLISECOND, gmtWithLocalTimeCalendar.get(Calendar.MILLISECOND));
		
		    return utcCalendar;
	}
	
	public static Calendar getGMTCalendar() {
		    return Calendar.getInstance(gmtTimeZone);
	}
	

	public static Calendar getDSTNeutralCalendar()
	{
		if (localTimeZoneUsesDST_)
		{
			// The choice between the two fixed zones is made from the current instant at call
			// time, not from any date later set on the returned calendar.
			if (localTimeZone_.inDaylightTime(new java.util.Date()))
				return Calendar.getInstance(dstTimeZone_);
			else
				return Calendar.getInstance(stdTimeZone_);
		}
		//create calendar as usual
		else
			return Calendar.getInstance();
	}
	
	public static Date parse(String source) {
		return DateTimeParser.parse(source);
	}

	public static String normailizeTime(String source) {
		// Source is a time such as 10:15:00+02:00. Prepending the dummy date gives a string
		// DateTimeParser accepts, and substring(11) strips the date again, so that example yields
		// 08:15:00.000Z.
		String baseDate = "1970-00-00T";
		String dateTime = baseDate + source;
		Date  date = parse(dateTime); 
		String ret;
		synchronized (zulu) {
			ret = zulu.format(date).substring(11);
		}
		return ret;
	}
	
	/*
	 * Given an offset as the number of milliseconds from GMT time,
	 * return a timezone string identifier in the form of
	 * GMT+HH:MM or GMT-HH:MM that represents this offset.
	 * @param offset milliseconds of time offset from GMT
	 * @return the timezone identifier 
	 */
	private static String getUTCOffsetTimeZoneID(int offset)
	{
		StringBuffer result = new StringBuffer("GMT");

		// Zero gives plain GMT with no sign or digits.
		if (offset == 0)
			return result.toString();
		
		if (offset < 0)
		{
			offset = offset*-1;
			result.append("-");
		}					
		else
			result.append("+");

		// Example: an offset of -19800000 becomes "-", then 5 hours and 30 minutes, giving
		// GMT-05:30.
		int hours = offset/3600000;
		result.append(twoDigit(hours));

		int minutes = (offset%3600000)/60000;
		result.append(":");
		result.append(twoDigit(minutes));
		
	    return result.toString();
	}
	/*
	 * If int i less than two digits, then the string is
	 * padded by a 0 on the left
	 */
	private static String twoDigit(int i) {
			// Negative or multi-digit values are returned unpadded.
			return (i >= 0 && i < 10) ? "0" + String.valueOf(i) : String.valueOf(i);
	}

	private static String threeDigit(int i) {
		if (i >= 0 && i < 10) {
			return "00" + String.valueOf(i);
		} else if (i < 100) {
			return "0" + String.valueOf(i);
		} else {
			return String.valueOf(i);
		}
	}

	public static void setDefaultTimeZone(String ID)
	{
		// TimeZone.getTimeZone maps an unknown ID to GMT rather than failing. The DST fields set
		// at class load are not recomputed.
		defaultTimeZone = java.util.TimeZone.getTimeZone(ID);
	}
	
}
