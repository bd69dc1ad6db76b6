/*
 * Holds shared Joda-Time formatters, with the medium styles fixed to the Simplified Chinese
 * locale, and turns compact ISO timestamps into medium-style date text.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class DateFormats {

    public static final DateTimeFormatter basicDateTimeFormatter = ISODateTimeFormat.basicDateTime();
    public static final DateTimeFormatter mediumTimeFormatter = DateTimeFormat.mediumTime().withLocale(Locale
            .SIMPLIFIED_CHINESE);
    public static final DateTimeFormatter mediumDateFormatter = DateTimeFormat.mediumDate().withLocale(Locale
            .SIMPLIFIED_CHINESE);
    public static final DateTimeFormatter mediumDateTimeFormatter = DateTimeFormat.mediumDateTime().withLocale(Locale
            .SIMPLIFIED_CHINESE);


    /**
     * Input must be in ISO basic date-time form with no separators; anything else makes
     * parseDateTime throw IllegalArgumentException. Only the date part reaches the output.
     */
    public static String formatIsoToDate(String input) {
        DateTime dt = basicDateTimeFormatter.parseDateTime(input);
        return dt.toString(mediumDateFormatter);
    }
}
