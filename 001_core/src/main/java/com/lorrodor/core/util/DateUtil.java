/*
 * Static helpers that convert dates between Date, Calendar, strings and yyyyMMdd integers, and do
 * simple day arithmetic. The integer form packs year*10000+month*100+day, and dateAsInt and
 * intAsDate convert in opposite directions over it.
 */
package com.lorrodor.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String FORMAT_YYYYMMDD = "yyyyMMdd";
	public static final String FORMAT_yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public static final String FORMAT_HHmmss = "HHmmss";

	/**
	 * 将ID中的日期部分转成可以识别的日期 如:20120101230200成2012-01-01 23:02:00
	 * 
	 * @param sessionID
	 * @return
	 */
	public static String toDateStringFormat(String sessionID) {
		// Drops the last four characters and inserts separators into the 14 digits that remain, so
		// 201201012302001234 becomes 2012-01-01 23:02:00.
		StringBuffer sessionTime = new StringBuffer(
				sessionID.substring(0, sessionID.length() - 4));
		sessionTime = sessionTime.insert(4, "-");
		sessionTime = sessionTime.insert(7, "-");
		sessionTime = sessionTime.insert(10, " ");
		sessionTime = sessionTime.insert(13, ":");
		sessionTime = sessionTime.insert(16, ":");
		return sessionTime.toString();
	}

	/**
	 * 比较日期
	 * 
	 * @param sessionTime
	 * @param hour
	 * @return 如果相差小时数大于hour,则返回true 否则返回false
	 */
	public static boolean isSessionOk(String sessionTime, int hour) {
		long d1 = 0, d2 = 0, d3 = 0;
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datestr1 = sessionTime;

		try {
			d1 = now.getTime();
			// If parsing fails, d2 stays 0, so the difference is measured from the epoch.
			d2 = df.parse(datestr1).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The difference is in whole hours, truncated and unsigned. 2 h 59 min gives 2, so with
		// hour = 2 the result is false, and a future time counts like a past one.
		d3 = Math.abs(((d1 - d2) / 1000 / 60 / 60));

		System.out.println("[d3]:" + d3);

		if (d3 > hour) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * date(2011,12,25) int(20111225)
	 * 
	 * @param date
	 *            日期
	 * @return 形如20110804的整数
	 */
	public static int dateAsInt(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		final int year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1: 25 Dec 2011 gives 2011*10000 + 12*100 + 25
		// = 20111225.
		final int month = cal.get(Calendar.MONTH) + 1;
		final int day = cal.get(Calendar.DAY_OF_MONTH);

		return year * 10000 + month * 100 + day;
	}

	/**
	 * calendar -> int (year*10000+month*100+day)
	 * 
	 * @param cal
	 * @return
	 */
	public static int dateAsInt(Calendar cal) {
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH) + 1;
		final int day = cal.get(Calendar.DAY_OF_MONTH);

		return year * 10000 + month * 100 + day;
	}

	/**
	 * 20110804 -> intAsDate
	 * 
	 * @param date
	 * @return the converted calendar
	 */
	public static Calendar intAsDate(int date) {

		// 20110804 splits into day 4, month 8 and year 2011. clear() zeroes the time fields so the
		// result is midnight, and the lenient Calendar rolls over invalid days, so 20110231
		// becomes 3 March 2011.
		final int day = date % 100;
		final int month = (date / 100) % 100;
		final int year = (date / 10000);
		final Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day);

		return cal;
	}

	// 取当前日期,yyyyMMdd
	public static int getToday() {
		return dateAsInt(Calendar.getInstance());
	}

	// 获取日期的月份
	public static int getMonthOfYear(int date) {
		return (date / 100) % 100;
	}

	// 获得日期在一年中的周
	public static int getWeekOfYear(final int date) {
		final int day = date % 100;
		final int month = (date / 100) % 100;
		final int year = (date / 10000);
		// Unlike intAsDate, this keeps the current time of day, and the week number follows the
		// default locale's week rules.
		final Calendar cal = Calendar.getInstance();

		cal.set(year, month - 1, day);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 功能描述：给日期往后推多少天
	 * 
	 * @param date
	 *            Date
	 * @param day
	 *            int
	 * @return Date        
	 */

	public static Date addDate(Date date, int day) {

		// The long cast comes before the multiplication because in int, day * 86400000 overflows
		// from 25 days on. Each day counts as a fixed 24 hours.
		long t = date.getTime() + (long) day * 24 * 3600 * 1000;

		return new Date(t);

	}

	/**
	 * 返回该日期x天后的日期字符串
	 * 
	 * @param format
	 *            格式
	 * @param date
	 *            传入日期
	 * @param days
	 *            加days天，等于0返回当前日期
	 * @return
	 */
	public static String getDateAfter(String format, Date date, int days) {
		SimpleDateFormat formatDate = new SimpleDateFormat(format);
		return formatDate.format(addDate(date, days));
	}

	/**
	 * 生成时间
	 * 
	 * @param formate
	 * @param dateStr
	 * @return
	 */
	public static Date String2Date(String formate, String dateStr) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formate);
			// Only a ParseException yields null; an invalid pattern throws
			// IllegalArgumentException to the caller.
			return sdf.parse(dateStr);
		} catch (ParseException e) {

			return null;
		}
	}

	/**
	 * 日期格式化
	 * 
	 * @param date
	 * @param formate
	 * @return
	 */
	public static String date2String(String formate, Date date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formate);
			// Any exception, such as a null date or an invalid pattern, yields null.
			return sdf.format(date);
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * 计算两个日期天数
	 * 
	 * @param smdate
	 *            较小的时间
	 * @param bdate
	 *            较大的时间
	 * @param isContainLeft
	 *            是否包含左边
	 * @return 相差天数
	 * @throws ParseException
	 */
	public static int daysBetween(Date smdate, Date bdate, boolean isContainLeft)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and reparsing drops the time of day, then the millisecond difference is
		// divided by 86400000 and truncated. Jan 1 to Jan 3 gives 2, or 3 with isContainLeft.
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return isContainLeft ? Integer.parseInt(String
				.valueOf(between_days)) + 1 : Integer
				.parseInt(String.valueOf(between_days));
	}
}
