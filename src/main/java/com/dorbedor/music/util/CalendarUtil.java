/*
 * Reads the current month and day from a calendar in the default time zone, and finds the previous
 * month and its length by stepping back from the first of the month.
 */
package com.dorbedor.music.util;

import java.util.Calendar;

/**
 * Months are 1 to 12, as shown to the user.
 */
public class CalendarUtil {

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The month before the current one; January gives 12.
	 */
	public static int getPreviousMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -1);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * The last day of the previous month, e.g. 28 or 29 in March.
	 */
	public static int getPreviousMonthEnd() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1 minus one day lands on the previous month's last day; e.g. January 1 steps back to
		// December 31, giving 31.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
}
