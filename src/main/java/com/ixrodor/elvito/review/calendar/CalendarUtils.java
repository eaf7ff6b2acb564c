package com.ixrodor.elvito.review.calendar;

import java.util.Calendar;

/**
 * Months are zero-based, as in Calendar.
 */
public class CalendarUtils {

	/**
	 * The given day at midnight.
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar;
	}

	public static int getDaysInMonth(int month, int year) {
		return getCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
