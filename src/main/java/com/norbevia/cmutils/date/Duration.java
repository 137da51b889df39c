/*
 * Holds an ISO 8601 style duration such as P1Y2M3DT4H5M6S and applies it to dates. The constructor
 * parses the string once into six integer offsets, year through second. addTo and subtractFrom
 * pass those offsets, or their negatives, to one private addTo that adds field by field with
 * carries and clamps the start day to the target month's length. The Date overloads work in
 * DateUtils' default time zone, while the Calendar overloads set the result on the given calendar
 * and return it.
 */
package com.norbevia.cmutils.date;

import java.util.Calendar;
import java.util.Date;

public class Duration {
	  
	private static final int YEAR   = 0;
	private static final int MONTH  = 1;
	private static final int DAY    = 2;
	private static final int HOUR   = 3;
	private static final int MINUTE = 4;
	private static final int SECOND = 5;
	private String duration_;
	/**
	 * Indexed by the YEAR to SECOND constants; parts absent from the string stay zero.
	 */
	private int [] offsets_;


	public Duration(String duration) {
		duration_ = duration;
		offsets_ = calculateOffset(duration_);
	}
	
	private int[] calculateOffset(String duration) {
		int[] offset = new int[6];
		boolean inTimePart = false;
		// Delimiters must appear in this order, and each search starts after the last match, so
		// repeated or out-of-order parts such as P1D2Y are rejected.
		char[] datePartDelims = new char[] {'Y', 'M', 'D', 'T'};
		char[] timePartDelims = new char[] {'H', 'M', 'S'};
		int lastDateDelim = -1;
		int lastTimeDelim = -1;
	
		// Empty input makes charAt throw StringIndexOutOfBoundsException. Signs and fractional
		// parts are rejected because they match no delimiter.
		if (duration.charAt(0) != 'P') {
			throw new NumberFormatException(duration);
		}
	
		int charIdx = 1;
		int strLength = duration.length();
		while (charIdx != strLength) {
			int value = 0;
			char c;
	
			for (; charIdx != strLength && (c = duration.charAt(charIdx)) >= '0' && c <= '9'; ++charIdx) {
				value = value*10 + (c - '0');
			}
	
			// Digits with no following delimiter, as in P5, are rejected. A delimiter with no
			// digits before it counts as zero, so PD is accepted.
			if (charIdx == strLength) {
				throw new NumberFormatException(duration);
			}
	
			char delim = duration.charAt(charIdx++);
			if (!inTimePart) {
				int idx = 0;
				
				for (idx = lastDateDelim+1; idx != datePartDelims.length && datePartDelims[idx] != delim; ++idx);
				
				if (idx == datePartDelims.length) {
					throw new NumberFormatException(duration);
				}
				
				lastDateDelim = idx;
				// 'T' switches to the time part, where 'M' then means minutes; no value is stored
				// for 'T' itself.
				inTimePart = (delim == 'T');
				if (!inTimePart) {
					offset[lastDateDelim] = value;
				}
			} else {
				int idx = 0;
				
				for (idx = lastTimeDelim+1; idx != timePartDelims.length && timePartDelims[idx] != delim; ++idx);
				
				if (idx == timePartDelims.length) {
					throw new NumberFormatException(duration);
				}
				
				lastTimeDelim = idx;
				// Time offsets follow the three date slots, so H, M and S land at HOUR, MINUTE and
				// SECOND.
				offset[HOUR + lastTimeDelim] = value;
			}
		}
	
		return offset;
	}
	
	/** 
	 * Adds this duration to the given date, evaluated in the default time zone.
	 * 
	 * @return the resulting date
	 */
	public Date addTo(Date date)
	{
		
		Calendar calendar = Calendar.getInstance(DateUtils.getDefaultTimeZone()); 
		calendar.setTime(date);
		calendar = addTo(calendar);
		
		return calendar.getTime();
	}

	public Calendar addTo(Calendar cal)	{
		return addTo(cal, offsets_);
	}

	private Calendar addTo(Calendar cal, int [] offsets) {
		// Calendar months are zero-based, so the month arithmetic below adds 1 to work on the
		// range 1 to 12.
		int [] initValues = {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)};
		int [] out_values = new int [6]; 
		int maxday, day = 0, temp;
		int carry;

		temp = initValues[MONTH] + offsets[MONTH] + 1;
		// Example: November (10) plus 3 months gives temp 14, carry 1 and month 2, so the year
		// grows by one.
		carry = fQuotient(temp, 1, 13);

		out_values[MONTH] = modulo(temp, 1, 13);
		out_values[YEAR] = initValues[YEAR] + offsets[YEAR] + carry;

		// Time fields carry upward, seconds into minutes and minutes into hours, and the hour
		// carry is added to the days.
		temp = initValues[SECOND] + offsets[SECOND];
		carry = fQuotient(temp, 60);
		out_values[SECOND] = modulo(temp, 60);
		temp = initValues[MINUTE] + offsets[MINUTE] + carry;
		carry = fQuotient(temp, 60);
		out_values[MINUTE] = modulo(temp, 60);
		temp = initValues[HOUR] + offsets[HOUR] + carry;
		carry = fQuotient(temp, 24);
		out_values[HOUR] = modulo(temp, 24);

		maxday = maxDayInMonth(out_values[MONTH], out_values[YEAR]);

		// The start day is clamped to the target month, so 31 January plus P1M gives maxday 28 or
		// 29 and lands on the last day of February.
		if (initValues[DAY] > maxday) {
			day = maxday;
		} else {
			day = initValues[DAY];
		}

		temp = offsets[DAY] + day + carry;
		out_values[DAY] = temp;

		// Each pass moves the day by one whole month and steps the month and year. It repeats
		// until the day fits, so large day offsets take several passes.
		while (true) {
			// bring the day into the range of the current month
   			if (out_values[DAY] < 1) {
				// Borrowing adds the length of the previous month before the month is stepped
				// back.
				out_values[DAY] += maxDayInMonth(out_values[MONTH] - 1, out_values[YEAR]);
				carry = -1;
			} else if (out_values[DAY] > maxday) {
				out_values[DAY] -= maxday;
				carry = 1;
			} else {
				break;
			}
			
   			// carry into month and year
   			maxday = maxDayInMonth(out_values[MONTH] + carry, out_values[YEAR]);
			temp = out_values[MONTH] + carry;
			out_values[MONTH] = modulo(temp, 1, 13);
   			out_values[YEAR] += fQuotient(temp, 1, 13);
		}
		
		// set changes only these six fields, so milliseconds and the zone are kept from the input
		// calendar, which is also the object returned.
		cal.set(out_values[YEAR], out_values[MONTH]-1, out_values[DAY], out_values[HOUR], out_values[MINUTE], out_values[SECOND]);
		return cal;

	}

	public Date subtractFrom(Date date)
	{
		Calendar calendar = Calendar.getInstance(DateUtils.getDefaultTimeZone());
		calendar.setTime(date);
		calendar = subtractFrom(calendar);
		
		return calendar.getTime();
	}

	public Calendar subtractFrom(Calendar cal) {
		int [] offsets = getNegativeOffsets();

		return addTo(cal, offsets);
	}

	private int[] getNegativeOffsets() {
		int[] offsets = new int[offsets_.length];
		for (int i = 0; i < offsets_.length; ++i) {
			offsets[i] = -offsets_[i];
		}

		return offsets;
	}

	private static int fQuotient (int a, int b) {
		// This is floor division, so negatives round down: fQuotient(-1, 60) is -1, not 0 as with
		// integer division.
		return (int) java.lang.Math.floor((double)a/b);
	}

	private static int fQuotient (int a, int low, int high) {
		return fQuotient(a-low, high-low);
	}

	private static int modulo(int a, int low, int high) {
		// Maps a into the range low to high-1: modulo(13, 1, 13) is 1 and modulo(0, 1, 13) is 12.
		return modulo(a - low, high - low) + low;
	}

	private static int modulo(int a, int b) {
		return a - fQuotient(a, b)*b;
	}

	/*
	 * Returns the number of days in the given month (1-based, may be out of
	 * range and is then normalized into the year).
	 */
	private static int maxDayInMonth(int month, int year) {
		// Out-of-range months wrap into neighbouring years, so month 0 of 2021 is December 2020,
		// with 31 days.
		int m = modulo(month, 1, 13);
		int y = year + fQuotient(month, 1, 13);
		int maxDay = 0;
		switch (m) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				maxDay = 31;
				break;
			case 2:
				// Gregorian leap rule: 2000 gives 29 days and 1900 gives 28.
				if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {
					maxDay = 29;
				} else {
					maxDay = 28;
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				maxDay = 30;
				break;
			default:
				break;
		}
		return maxDay;
	}

}
