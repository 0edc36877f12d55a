package com.cysatro.on_sho.calender;

/**
 * Thrown by PersianDate.setDayOfMonth for a day that the month does not have. It is unchecked,
 * because DialogCalender sets day 1 outside any try and catches this only to stop filling its
 * month grid.
 */
public class DayOutOfRangeException extends RuntimeException {

	/**
	 * Exceptions are Serializable, and a fixed id keeps the serialized form the same.
	 */
	private static final long serialVersionUID = 1L;

	public DayOutOfRangeException(String message) {
		super(message);
	}
}
