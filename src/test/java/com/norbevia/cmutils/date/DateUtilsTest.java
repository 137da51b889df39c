/*
 * Tests DateUtils: parsing date-time text with optional fraction and zone into a Date, rejection
 * of malformed text with a NumberFormatException, UTC formatting and time normalization, and two
 * helpers that depend on shared time-zone state. The tests that change the default zone or the DST
 * flag restore them in finally blocks, since both are static.
 */
package com.norbevia.cmutils.date;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	/**
	 * Expected values come from Instant.parse, so they do not depend on DateUtils itself.
	 */
	private static Date at(String instant) {
		return Date.from(Instant.parse(instant));
	}

	@Test
	public void parsesZonesAndFractions() {
		assertEquals(at("2020-01-01T10:00:00Z"), DateUtils.parse("2020-01-01T10:00:00Z"));
		// Text with no zone is read as UTC.
		assertEquals(at("2020-01-01T10:00:00Z"), DateUtils.parse("2020-01-01T10:00:00"));
		// 10:00 at +02:00 is 08:00 UTC, and .5 is 500 ms.
		assertEquals(at("2020-01-01T08:00:00.500Z"), DateUtils.parse("2020-01-01T10:00:00.5+02:00"));
		assertEquals(at("2020-01-01T10:00:00.050Z"), DateUtils.parse("2020-01-01T10:00:00.05Z"));
		// Digits past milliseconds are dropped, so .123456 gives 123 ms; -05:30 adds 5 h 30 min,
		// giving 15:30.
		assertEquals(at("2020-01-01T15:30:00.123Z"), DateUtils.parse("2020-01-01T10:00:00.123456-05:30"));
		// +14:00 is the largest offset accepted and moves the instant back into the previous day;
		// +14:30 is refused below.
		assertEquals(at("2019-12-31T10:00:00Z"), DateUtils.parse("2020-01-01T00:00:00+14:00"));
		// 24:00:00 is midnight at the end of the day
		assertEquals(at("2020-01-02T00:00:00Z"), DateUtils.parse("2020-01-01T24:00:00"));
	}

	@Test
	public void rejectsMalformedDateTimes() {
		// Covers a missing time, wrong separators, empty fractions, out-of-range fields, 24:00
		// with any later time, trailing text, offsets without a colon or past 14:00, a letter O in
		// the year and a leading minus. Each must fail with "Invalid dateTime:" followed by the
		// input.
		String[] bad = {"2020-01-01", "2020-01-01 10:00:00", "2020/01-01T10:00:00", "2020-01-01T10:00:00.",
				"2020-01-01T10:00:00.Z", "2020-01-01T10:60:00", "2020-01-01T10:00:60", "2020-01-01T25:00:00",
				"2020-01-01T24:00:01", "2020-01-01T24:00:00.1", "2020-01-01T10:00:00Zx", "2020-01-01T10:00:00+0100",
				"2020-01-01T10:00:00+14:30", "2020-01-01T10:00:00*01:00", "2020-01-01T10:00:00+01-00",
				"2O20-01-01T10:00:00", "-2020-01-01T10:00:00"};
		for (String source : bad) {
			try {
				DateUtils.parse(source);
				throw new AssertionError("accepted " + source);
			} catch (NumberFormatException expected) {
				assertEquals("Invalid dateTime:" + source, expected.getMessage());
			}
		}
	}

	@Test
	public void formatsAndNormalizesInUTC() {
		Calendar calendar = Calendar.getInstance(DateUtils.getUTCTimeZone());
		calendar.setTime(at("2020-03-04T05:06:07.089Z"));
		assertEquals("2020-03-04T05:06:07.089Z", DateUtils.getIsoDate(calendar));
		// The offset is applied and the fraction padded to three digits: 10:15 at +02:00 becomes
		// 08:15:00.000Z, and .25 becomes .250.
		assertEquals("08:15:00.000Z", DateUtils.normailizeTime("10:15:00+02:00"));
		assertEquals("23:59:30.250Z", DateUtils.normailizeTime("23:59:30.25"));
	}

	@Test
	public void utcTimeRebuildsTheGMTFieldsInTheDefaultZone() {
		String previous = DateUtils.getDefaultTimeZone().getID();
		try {
			DateUtils.setDefaultTimeZone("GMT+02:00");
			assertEquals("GMT+02:00", DateUtils.getDefaultTimeZone().getID());
			// At GMT+02:00, 12:00Z gives 10:00Z, so the zone offset is subtracted; at GMT-05:00
			// below it gives 17:00Z.
			assertEquals(at("2020-06-01T10:00:00Z").getTime(), DateUtils.getUTCTime(at("2020-06-01T12:00:00Z")));
			DateUtils.setDefaultTimeZone("GMT-05:00");
			assertEquals(at("2020-06-01T17:00:00Z").getTime(), DateUtils.getUTCTime(at("2020-06-01T12:00:00Z")));
		} finally {
			DateUtils.setDefaultTimeZone(previous);
		}
	}

	@Test
	public void dstNeutralCalendarUsesAFixedOffsetWestOfGMT() {
		boolean usedDST = DateUtils.localTimeZoneUsesDST_;
		try {
			DateUtils.localTimeZoneUsesDST_ = false;
			// With the DST flag cleared, the calendar uses the default zone itself.
			assertEquals(TimeZone.getDefault().getID(), DateUtils.getDSTNeutralCalendar().getTimeZone().getID());

			TimeZone newYork = TimeZone.getTimeZone("America/New_York");
			DateUtils.initializeTimeZoneInfo(newYork);
			// For New York the calendar gets the fixed GMT offset in force now: -04:00 during
			// daylight time, -05:00 otherwise.
			String expected = newYork.inDaylightTime(new Date()) ? "GMT-04:00" : "GMT-05:00";
			assertEquals(expected, DateUtils.getDSTNeutralCalendar().getTimeZone().getID());
		} finally {
			DateUtils.localTimeZoneUsesDST_ = usedDST;
			DateUtils.initializeTimeZoneInfo(TimeZone.getDefault());
		}
	}
}
