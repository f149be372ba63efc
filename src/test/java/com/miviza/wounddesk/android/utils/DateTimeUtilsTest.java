/*
 * Checks DateTimeUtils under chosen default time zones. It covers parsing a server time as UTC,
 * building a timestamp in seconds from calendar fields, adding seconds to now, and counting the
 * days since a dd.MM.yyyy date. Each test sets the JVM default zone, and restoreZone puts back the
 * zone captured when the test instance was created.
 */
package com.miviza.wounddesk.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miviza.wounddesk.android.AppTest;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Dates and times read, counted and built from their parts in the device's time zone. */
public class DateTimeUtilsTest extends AppTest {

    /**
     * Captured at construction, before any test changes the default zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        // Formats today minus the given days as day.month.year with two-digit day and month.
        return String.format("%1$td.%1$tm.%1$tY", c);
    }

    @Test
    public void serverTimesAreUtcAndBuiltTimesUseTheHourOfDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        // 1709632800000 is 2024-03-05 10:00 UTC
        assertEquals(1709632800000L, DateTimeUtils.timestampToDate("2024-03-05T10:00:00Z").getTime());

        // in a zone where it is now afternoon, 9:30 stays a morning time
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset in hours is (51 - utcHour) % 24 - 12, which always puts local time at 15
        // o'clock; for example, utcHour 10 gives 17 - 12 = +5 hours.
        TimeZone.setDefault(new SimpleTimeZone(((51 - utcHour) % 24 - 12) * 3600000, "afternoon"));
        // The month is zero-based, so 2 is March; dividing by 1000 turns milliseconds into the
        // seconds the method returns.
        long nineThirty = new GregorianCalendar(2024, 2, 5, 9, 30).getTimeInMillis() / 1000;
        assertEquals(nineThirty, DateTimeUtils.calendarToTimestamp(2024, 2, 5, 9, 30));
        // 21:30 must be exactly 12 hours later, so the hour is read as hour of day rather than as
        // a 12-hour clock.
        assertEquals(nineThirty + 12 * 3600, DateTimeUtils.calendarToTimestamp(2024, 2, 5, 21, 30));

        long in30Days = DateTimeUtils.getCurrentTimePlusDeltaSeconds(30 * 24 * 3600).getTime();
        // Thirty days ahead, minus the time that passed during the call, still exceeds 29 days.
        assertTrue(in30Days - System.currentTimeMillis() > 29 * DateTimeUtils.DAY_IN_MILLIS);
    }

    @Test
    public void dayCountIsWholeDaysAcrossClockChangesAndZeroForOtherText() {
        // clocks went forward ten days ago: twenty days back is still twenty days
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 100);
        // A zone one hour ahead of UTC whose daylight time began at 2:00 ten days ago and ends in
        // 100 days, so the counted span includes one 23-hour day.
        TimeZone.setDefault(new SimpleTimeZone(3600000, "dst", start.get(Calendar.MONTH),
                start.get(Calendar.DATE), 0, 2 * 3600000, end.get(Calendar.MONTH), end.get(Calendar.DATE), 0,
                2 * 3600000));
        assertEquals(20, DateTimeUtils.getDateDiffinDays(daysAgo(20)));
        assertEquals(3, DateTimeUtils.getDateDiffinDays(daysAgo(3)));
        // Text that is not in day.month.year form counts as 0 days.
        assertEquals(0, DateTimeUtils.getDateDiffinDays("2024-03-05"));
    }
}
