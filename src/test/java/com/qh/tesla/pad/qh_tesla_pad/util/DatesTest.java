/*
 * Checks the date texts and parses that DateUtil2, DateUtil and TimeUtil produce. It uses fixed
 * local times built by a helper, and it formats the current date alongside wherever the code reads
 * the clock. Round trips format a time and parse it back to confirm that the dropped fields return
 * as zero.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The dates the statistics and the order checks are built from (DateUtil2, DateUtil, TimeUtil). */
public class DatesTest {
    /**
     * Clearing the Calendar zeroes seconds and milliseconds, so equal inputs give equal millis;
     * the month is passed 1-based and shifted to Calendar's 0-based field.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void dayStartIsMidnightOfThatDay() {
        long t = at(2020, 3, 15, 14, 37);
        assertEquals("2020-03-15 00:00:00", DateUtil2.formatDayStart(t));
        // Parsing the day-start text must land exactly on 00:00 of the same day.
        assertEquals(at(2020, 3, 15, 0, 0), (long) DateUtil2.parseDayStart(DateUtil2.formatDayStart(t)));
    }

    @Test
    public void hourTimeDropsMinutes() {
        long t = at(2020, 3, 15, 14, 37);
        assertEquals("2020-03-15 14:00:00", DateUtil2.formatHourTime(t));
        assertEquals(at(2020, 3, 15, 14, 0), (long) DateUtil2.parseHourTime(DateUtil2.formatHourTime(t)));
    }

    @Test
    public void unparsableDayGivesNow() {
        long before = System.currentTimeMillis();
        // A date without a time part fails the day-start parse, and the result is expected to be
        // the current time, so it can't be earlier than before.
        assertTrue(DateUtil2.parseDayStart("2020-03-15") >= before);
    }

    @Test
    public void todayIsYearMonthDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, DateUtil.today());
        assertEquals(today, DateUtil.currentDate());
        // The year-month form is yyyyMM: "2020-03-15" without dashes, cut to six characters, gives
        // "202003".
        assertEquals(today.replace("-", "").substring(0, 6), DateUtil.getCurrentYearMonth());
    }

    @Test
    public void dateCountsAsPassedOnceItsDayHasBegun() {
        // isFutureDate is true for a past day and for today, and false only for a day still to
        // come.
        assertTrue(DateUtil2.isFutureDate("20000101"));
        assertTrue(DateUtil2.isFutureDate(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date())));
        assertFalse(DateUtil2.isFutureDate("29990101"));
    }

    @Test
    public void durationIsMinutesAndSecondsUnderAnHour() {
        assertEquals("02:05", DateUtil2.formatDurationSeconds(125));
        // 3600 seconds shows as 00:00 because hours are not shown, so a whole hour wraps to zero.
        // TimeUtil takes milliseconds, so 125000 ms also gives 02:05.
        assertEquals("00:00", DateUtil2.formatDurationSeconds(3600));
        assertEquals("02:05", TimeUtil.formatDuration(125000));
    }

    @Test
    public void yearMonthShowsAsYearAndMonth() {
        assertEquals("2018年03月", TimeUtil.formatYearMonth("201803"));
        // A four-character value comes back unchanged.
        assertEquals("2018", TimeUtil.formatYearMonth("2018"));
    }
}
