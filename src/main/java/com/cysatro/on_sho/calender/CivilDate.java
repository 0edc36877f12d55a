package com.cysatro.on_sho.calender;

import java.util.Calendar;
import java.util.Locale;

/**
 * A Gregorian (civil) date: year, month 1 to 12 and day of month.
 */
public class CivilDate {

	private int year;
	private int month;
	private int dayOfMonth;

	/**
	 * Today, in the device's time zone.
	 */
	public CivilDate() {
		Calendar calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		// Calendar months run 0 to 11, so 1 is added to get 1 to 12.
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public CivilDate(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	/**
	 * The weekday in java.util.Calendar numbering: Sunday is 1 and Saturday is 7, so "% 7" puts
	 * Saturday, the first day of the Persian week, at 0.
	 */
	public int getDayOfWeek() {
		// Julian day number 0 mod 7 is a Monday.
		long jdn = DateConverter.civilToJdn(year, month, dayOfMonth);
		// Monday gives (0 + 1) % 7 + 1 = 2, which is Calendar.MONDAY. Sunday gives (6 + 1) % 7 + 1
		// = 1.
		return (int) ((jdn + 1) % 7) + 1;
	}

	/**
	 * The date as "yyyy-MM-dd" with Latin digits, e.g. "2024-03-20"; this is the form the app
	 * stores and later shows through MyPersianConvertor.persianDate.
	 */
	@Override
	public String toString() {
		// Locale.US keeps the digits Latin even when the device locale is Persian.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, dayOfMonth);
	}
}
