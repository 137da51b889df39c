/*
 * Tests Duration, which parses ISO 8601 duration text such as P1Y2M3DT4H5M6S and adds it to or
 * subtracts it from a Calendar or a Date. The expectations show values carried or borrowed across
 * second, minute, hour, day, month and year boundaries, the day clamped to the last day of the
 * target month, and malformed text rejected with a NumberFormatException whose message is the
 * input.
 */
package com.norbevia.cmutils.date;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DurationTest {

	/**
	 * Months are given 1-based and converted to Calendar's 0-based form; clear() zeroes the
	 * milliseconds so Date comparisons are exact.
	 */
	private static Calendar utc(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar;
	}

	private static void assertAdds(String duration, Calendar from, Calendar expected) {
		assertEquals(duration, expected.getTime(), new Duration(duration).addTo(from).getTime());
	}

	private static void assertSubtracts(String duration, Calendar from, Calendar expected) {
		assertEquals(duration, expected.getTime(), new Duration(duration).subtractFrom(from).getTime());
	}

	@Test
	public void addsWithCarriesAcrossMonthsAndYears() {
		// From 2020-01-31, one year gives 2021-01-31, two months give 2021-03-31, three days give
		// 2021-04-03, then 04:05:06 is added.
		assertAdds("P1Y2M3DT4H5M6S", utc(2020, 1, 31, 0, 0, 0), utc(2021, 4, 3, 4, 5, 6));
		// 23:45:30 plus 1:30:45 is 25:16:15, which carries into the next day and year as 01:16:15.
		assertAdds("PT1H30M45S", utc(2020, 12, 31, 23, 45, 30), utc(2021, 1, 1, 1, 16, 15));
		assertAdds("P3M", utc(2020, 11, 15, 0, 0, 0), utc(2021, 2, 15, 0, 0, 0));
		assertAdds("P40D", utc(2021, 1, 1, 0, 0, 0), utc(2021, 2, 10, 0, 0, 0));
		// 365 days reach 2022-01-01 and the other 35 reach February 5.
		assertAdds("P400D", utc(2021, 1, 1, 0, 0, 0), utc(2022, 2, 5, 0, 0, 0));
		assertAdds("PT48H", utc(2021, 2, 28, 12, 0, 0), utc(2021, 3, 2, 12, 0, 0));
		// PD is accepted and changes nothing.
		assertAdds("PD", utc(2021, 2, 28, 12, 0, 0), utc(2021, 2, 28, 12, 0, 0));
	}

	@Test
	public void clampsTheDayToTheEndOfTheTargetMonth() {
		assertAdds("P1M", utc(2021, 1, 31, 0, 0, 0), utc(2021, 2, 28, 0, 0, 0));
		assertAdds("P1M", utc(2020, 1, 31, 0, 0, 0), utc(2020, 2, 29, 0, 0, 0));
		assertAdds("P1Y", utc(2020, 2, 29, 0, 0, 0), utc(2021, 2, 28, 0, 0, 0));
		// Months are applied before days: January 31 clamps to February 28, and one day more is
		// March 1.
		assertAdds("P1M1D", utc(2021, 1, 31, 0, 0, 0), utc(2021, 3, 1, 0, 0, 0));
	}

	@Test
	public void subtractsWithBorrows() {
		assertSubtracts("P1D", utc(2021, 3, 1, 0, 0, 0), utc(2021, 2, 28, 0, 0, 0));
		assertSubtracts("P1M", utc(2020, 3, 31, 0, 0, 0), utc(2020, 2, 29, 0, 0, 0));
		assertSubtracts("PT1S", utc(2021, 1, 1, 0, 0, 0), utc(2020, 12, 31, 23, 59, 59));
		// One year and 13 months is 25 months back, from 2021-01-15 to 2018-12-15; a month count
		// over 12 is allowed.
		assertSubtracts("P1Y13M", utc(2021, 1, 15, 0, 0, 0), utc(2018, 12, 15, 0, 0, 0));
		// 59 days back from 2021-03-01 is January 1, so 60 is 2020-12-31.
		assertSubtracts("P60D", utc(2021, 3, 1, 0, 0, 0), utc(2020, 12, 31, 0, 0, 0));
	}

	@Test
	public void dateFormsWorkInTheDefaultZone() {
		Calendar from = Calendar.getInstance(DateUtils.getDefaultTimeZone());
		from.clear();
		from.set(2021, 0, 31, 12, 0, 0);
		Calendar expected = Calendar.getInstance(DateUtils.getDefaultTimeZone());
		expected.clear();
		expected.set(2021, 1, 28, 12, 0, 0);
		Date added = new Duration("P1M").addTo(from.getTime());
		assertEquals(expected.getTime(), added);
		// Adding and then subtracting P3D returns the original instant.
		assertEquals(from.getTime(), new Duration("P3D").subtractFrom(new Duration("P3D").addTo(from.getTime())));
	}

	@Test
	public void rejectsMalformedDurations() {
		// Refused: no leading P, a number without a unit, units out of order, a repeated unit, a
		// day after T, time units out of order, a negative value, a fraction, and a number after T
		// without a unit.
		for (String bad : new String[] {"1D", "P5", "P1D2Y", "P1M1M", "PT1D", "PT1S2H", "P-1D", "P1.5D", "P1DT5"}) {
			try {
				new Duration(bad);
				throw new AssertionError("accepted " + bad);
			} catch (NumberFormatException expected) {
				assertEquals(bad, expected.getMessage());
			}
		}
	}
}
