package com.cysatro.on_sho.calender;

/**
 * A mutable date in the Persian (Jalali) calendar: year, month 1 to 12 and day of month.
 * Months 1 to 6 have 31 days, 7 to 11 have 30, and Esfand (12) has 29, or 30 in a leap year.
 */
public class PersianDate implements Cloneable {

	private int year;
	private int month;
	private int dayOfMonth;
	/**
	 * This defaults to false. clone copies it along with the date.
	 */
	private boolean dari;

	public PersianDate(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Year and month are set without checking the day, so a month can be changed first and the
	 * day set afterwards.
	 */
	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	/**
	 * Throws DayOutOfRangeException for a day below 1 or past the length of the current month,
	 * e.g. day 31 of Mehr or day 30 of Esfand in a common year; the date is then left unchanged.
	 */
	public void setDayOfMonth(int dayOfMonth) {
		// The day is checked against the current year and month, so set those first. A month
		// outside 1 to 12 has length 0, which rejects every day.
		if (dayOfMonth < 1 || dayOfMonth > DateConverter.persianMonthLength(year, month))
			throw new DayOutOfRangeException("day " + dayOfMonth + " is out of range in "
					+ year + "/" + month);
		this.dayOfMonth = dayOfMonth;
	}

	/**
	 * True to have month names shown in their Dari (Afghan) form.
	 */
	public boolean isDari() {
		return dari;
	}

	public void setDari(boolean dari) {
		this.dari = dari;
	}

	@Override
	public PersianDate clone() {
		try {
			// A shallow copy is complete, because every field is a primitive.
			return (PersianDate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// There is no zero padding, so the result looks like 1403/1/1, not 1403/01/01.
		return year + "/" + month + "/" + dayOfMonth;
	}
}
