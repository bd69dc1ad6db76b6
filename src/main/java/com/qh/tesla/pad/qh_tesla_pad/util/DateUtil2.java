/*
 * Static helpers that format or parse times with `SimpleDateFormat` in the device's default time
 * zone. They truncate to the hour or day, compare a yyyyMMdd date with now, and render seconds as
 * mm:ss. Each call builds its own formatter.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil2 {
	
	/**
	 * 获取小时数的起始时间
	 *
     */
	public static String formatHourTime(long time) {
	    // The "00:00" in the pattern is literal text, so minutes and seconds are always printed as
	    // zero. A time of 14:37:05 prints with 14:00:00.
	    String pattern = "yyyy-MM-dd HH:00:00";
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	    return sdf.format(new Date(time));
	}
	
	/**
	 * 将时间解析为  小时数的零时刻
	 *
     */
	public static Long parseHourTime(String timeValue){
		// The parse expects the literal ":00:00" suffix. If parsing fails, the exception is
		// printed and `cal` keeps its creation time, so the current time is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
		Calendar cal=Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(timeValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal.getTimeInMillis();
	}
	
	/**
	 *  获取天的零时刻
	 *
     */
	public static String formatDayStart(long time) {
	    // Hours, minutes and seconds are literal zeros, giving the start of that day.
	    String pattern = "yyyy-MM-dd 00:00:00";
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	    return sdf.format(new Date(time));
	}

    /**
     *  获取当前 年月
     */
    public static String currentYearMonth() {
        String pattern = "yyyyMM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(System.currentTimeMillis()));
    }
	/**
	 *  获取天的 日期
	 *
     */
	public static String formatDate(long time) {
	    String pattern = "yyyy-MM-dd";
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	    return sdf.format(new Date(time));
	}
	
	/**
	 * 将时间解析为  天的零时刻
	 *
     */
	public static Long parseDayStart(String timeValue){
		// On a parse failure, this returns the current time instead of a day start, just like
		// `parseHourTime`.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar cal=Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(timeValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal.getTimeInMillis();
	}

	/**
	 *  当前时间  HH:mm
	 *
     */
	public static String currentHourMinute() {
		String pattern = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 判断当前时间是否晚于该日期
	 */
	public static boolean isFutureDate(String timeValue){
		// yyyyMMdd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(timeValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return now.compareTo(cal) > 0;
	}

	public static String formatDurationSeconds(int sec) {
		// Negative values and values of one hour or more print as "00:00". For example, 125 gives
		// "02:05" and 3599 gives "59:59".
		if (0 > sec || 3600 <= sec) {
			return "00:00";
		}

		int minutes = sec/60;
		int seconds = sec%60;

		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%02d", minutes))
				.append(":")
				.append(String.format("%02d", seconds));

		return builder.toString();
	}


	public static String today() {
		// Same output as `formatDate(System.currentTimeMillis())`.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		return date;
	}
}
