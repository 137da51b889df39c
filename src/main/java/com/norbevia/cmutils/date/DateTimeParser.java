/*
 * Parses an XML Schema style dateTime string of the form yyyy-MM-ddTHH:mm:ss into a Date, with
 * optional fractional seconds and an optional Z or ±hh:mm zone. An instance holds the characters,
 * a read position and the parsed fields. parse runs parseDate, parseMillis and the range checks in
 * that order, then builds the instant in a zero-offset calendar and shifts it by the zone offset.
 * Every malformed input ends in a NumberFormatException quoting the whole string.
 */
package com.norbevia.cmutils.date;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {

    /**
     * Length of yyyy-MM-ddTHH:mm:ss. Shorter input is rejected before any fixed index is read.
     */
    private static final int MINIMUM_DATETIME_LENGTH = 19;

    private static final int MILLISECOND_START_INDEX = 19;

    private static final TimeZone GMT_ZERO = TimeZone.getTimeZone("GMT-0");

    private int year, month, day;

    private int hour, minute, second, millisecond;

    private int position = 0;

    private char[] sequence;

    /**
     * Calendar used to compute the result.
     */
    private Calendar working;

    public DateTimeParser(char[] sequence) {
        this.sequence = sequence;
        // The calendar is fixed to zero offset, so the fields set later are read as UTC before the
        // zone correction is applied.
        working = Calendar.getInstance(GMT_ZERO);
    }

    public static Date parse(String source) {
        return new DateTimeParser(source.toCharArray()).parse();
    }

    public Date parse() {
        if (sequence.length < MINIMUM_DATETIME_LENGTH) {
            throwTheException();
        }
        parseDate();
        parseMillis();
        validateDateTimeValues();

        // clear resets every field, including the current time captured when the calendar was
        // created, before the parsed fields are set.
        working.clear();
        working.set(year, month, day, hour, minute, second);
        working.set(Calendar.MILLISECOND, millisecond);

        int timezoneOffsetMilliseconds = getTimeZoneMillisecondOffset();

        // Example: 2020-01-01T10:00:00+02:00 is first built as 10:00 UTC, the offset comes back as
        // -7200000, and the result is 08:00 UTC.
        working.add(Calendar.MILLISECOND, timezoneOffsetMilliseconds);

        return working.getTime();
    }

    /**
     * Parses the date and time fields from the given string
     */
    private void parseDate() {
        // The year is exactly four digits; a sign or a fifth digit fails the '-' check at index 4.
        year = parseInt(sequence, 0, 4);
        assertEquals('-', sequence[4]);
        month = parseInt(sequence, 5, 7);
        // Calendar months are zero-based, so "03" becomes 2.
        month--;
        assertEquals('-', sequence[7]);
        day = parseInt(sequence, 8, 10);
        assertEquals('T', sequence[10]);
        hour = parseInt(sequence, 11, 13);
        assertEquals(':', sequence[13]);
        minute = parseInt(sequence, 14, 16);
        assertEquals(':', sequence[16]);
        second = parseInt(sequence, 17, 19);
    }

    private void parseMillis() {
        position = MILLISECOND_START_INDEX;
        // With nothing after the seconds, position equals the length, which
        // getTimeZoneMillisecondOffset reads as no zone.
        if (sequence.length == position) {
            return;
        }
        // Find any ".ddddddd" after the seconds
        if (sequence[position] != '.') {
            // Any other character is left at position for the zone parser, so 10:00:00Z and
            // 10:00:00+01:00 pass through here unchanged.
            return;
        }
        int start = ++position; // position starts after the '.'
        while (position < sequence.length && sequence[position] <= '9' && sequence[position] >= '0') {
            position++;
        }
        // A '.' without any digit is invalid
        if (start == position) {
            throwTheException();
        }
        int length = position - start;
        if (length > 3) {
            // Only millisecond precision is kept; further digits are truncated
            length = 3;
        }
        // Example: ".5" reads 5 and scales it to 500, ".05" reads 5 and scales it to 50, and
        // ".1234" reads "123" while the 4 is consumed but dropped.
        millisecond = parseInt(sequence, start, start + length);
        if (length == 1) {
            millisecond *= 100;
        } else if (length == 2) {
            millisecond *= 10;
        }
    }

    /**
     * Parses the time zone of the time sequence.
     * 
     * @return the timezone in milliseconds
     */
    private int getTimeZoneMillisecondOffset() {
        // No zone means the fields are taken as UTC.
        if (position == sequence.length) {
            // No timezone specification at the end of sequence.
            return 0;
        }
        int timeZoneOffset;
        char timeZone = sequence[position];
        position++;
        if (timeZone == 'Z') {
            if (position != sequence.length) {
                throwTheException();
            }
            // Z must be the last character and means a zero offset.
            timeZoneOffset = 0;
        } else {
            if (timeZone == '-' || timeZone == '+') {
                // time zone specification
            } else {
                throwTheException();
            }
            // The zone must be exactly five more characters, hh:mm, so "+0100" or "+01:00:00"
            // fail.
            if (sequence.length != position + 5) {
                throwTheException();
            }
            int tzHour = parseInt(sequence, position, position + 2);
            assertEquals(':', sequence[position + 2]);
            int tzMinutes = parseInt(sequence, position + 3, position + 5);
            validateTimeZoneValues(tzHour, tzMinutes);
            // The offset is negated for '+' because a zone ahead of UTC means the UTC instant is
            // earlier.
            timeZoneOffset = computeMilliseconds(tzHour, tzMinutes);
            if (timeZone == '+') {
                timeZoneOffset = -timeZoneOffset;
            }
        }
        return timeZoneOffset;
    }

    private void throwTheException() {
        throw new NumberFormatException("Invalid dateTime:" + new String(sequence));
    }

    private void validateTimeZoneValues(int tzHour, int tzMinutes) {
        // Allowed offsets run from 00:00 to 14:00, and hour 14 is accepted only as 14:00.
        if (tzHour < 0 || tzHour > 14 || tzMinutes < 0 || tzMinutes > 59 || tzHour == 14 && tzMinutes != 0) {
            throwTheException();
        }
    }

    private void validateDateTimeValues() {
        boolean valid = true;
        // 24:00:00 is accepted only with zero minutes, seconds and milliseconds. The lenient
        // Calendar then rolls it to midnight of the next day.
        if (hour > 24 || minute > 59 || second > 59) {
            valid = false;
        } else if (hour == 24) {
            if (minute != 0 || second != 0 || millisecond != 0) {
                valid = false;
            }
        }
        if (!valid) {
            throwTheException();
        }
    }

    private void assertEquals(char expected, char actual) {
        if (expected != actual) {
            throwTheException();
        }
    }

    private static int computeMilliseconds(int hours, int minutes) {
        int minutesPerHour = 60;
        int secondsPerMinute = 60;
        int millisPerSecond = 1000;

        // Example: 5 hours 30 minutes gives (300 + 30) * 60 * 1000 = 19800000.
        return (hours * minutesPerHour + minutes) * secondsPerMinute * millisPerSecond;
    }

    protected int parseInt(char[] chars, int start, int end) {
        int total = 0;
        for (int i = start; i < end; i++) {
            total = total * 10 + getIntVal(chars[i]);
        }
        return total;
    }

    protected int getIntVal(char character) {
        // Any character outside '0' to '9', including a sign or a space, fails here, so parseInt
        // accepts only plain digits.
        int value = character - '0';
        if (value < 0 || value > 9) {
            throwTheException();
        }
        return value;
    }

}
