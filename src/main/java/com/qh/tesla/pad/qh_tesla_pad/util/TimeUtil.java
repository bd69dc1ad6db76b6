package com.qh.tesla.pad.qh_tesla_pad.util;

/**
 * Player times and album year-months as text.
 */
public class TimeUtil {

    /** Milliseconds as "mm:ss" (DateUtil2's rule: under an hour only), e.g. 125000 gives "02:05". */
    public static String formatDuration(int millis) {
        return DateUtil2.formatDurationSeconds(millis / 1000);
    }

    /** "yyyyMM..." as "yyyy年MM月", e.g. "201803" gives "2018年03月"; shorter text is kept as it is. */
    public static String formatYearMonth(String yearMonth) {
        if (yearMonth == null || yearMonth.length() < 6) {
            return yearMonth;
        }
        return yearMonth.substring(0, 4) + "年" + yearMonth.substring(4, 6) + "月";
    }

    public static String toDisplayDate(String yearMonth) {
        return formatYearMonth(yearMonth);
    }
}
