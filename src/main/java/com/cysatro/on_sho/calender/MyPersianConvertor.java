package com.cysatro.on_sho.calender;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the Gregorian dates the app stores and receives into Persian dates for display.
 */
public class MyPersianConvertor {

	/** A date at the start of the text: year, month and day separated by "-", "/" or ".". */
	private static final Pattern DATE = Pattern.compile("^\\s*(\\d{1,4})[-/.](\\d{1,2})[-/.](\\d{1,2})");

	/** Years below this are taken to be Persian years already, e.g. a document date "1399/7/5". */
	private static final int FIRST_GREGORIAN_YEAR = 1700;

	private MyPersianConvertor() {
	}

	/**
	 * The Persian date of a Gregorian date that starts with "yyyy-MM-dd" (anything after it, such
	 * as a time, is left out), written "yyyy/MM/dd" with Latin digits: "2015-08-03 10:20:00" gives
	 * "1394/05/12". A date that is already Persian is only written in that form. Null gives "", and
	 * a text that does not start with a date is returned unchanged.
	 */
	public static String persianDate(String date) {
		if (date == null)
			return "";
		PersianDate persianDate = parse(date);
		if (persianDate == null)
			return date;
		// Locale.US keeps the digits Latin, and zero padding gives a fixed width, as in
		// 1394/05/12.
		return String.format(Locale.US, "%04d/%02d/%02d", persianDate.getYear(),
				persianDate.getMonth(), persianDate.getDayOfMonth());
	}

	/**
	 * Only the Persian year, as Latin digits, of a Gregorian date "yyyy/MM/dd": "2024/03/20" gives
	 * "1403". Callers parse it as the current Persian year, so a text that is not a date gives the
	 * year of today.
	 */
	public static String justPersianDate(String date) {
		PersianDate persianDate = date == null ? null : parse(date);
		if (persianDate == null)
			persianDate = DateConverter.civilToPersian(new CivilDate());
		return String.valueOf(persianDate.getYear());
	}

	/**
	 * The Persian date at the start of the text, converted from Gregorian when the year is
	 * Gregorian, or null when the text does not start with a valid date.
	 */
	static PersianDate parse(String date) {
		// \d without UNICODE_CHARACTER_CLASS matches only ASCII digits, so Persian digits are
		// converted first.
		Matcher matcher = DATE.matcher(toLatinDigits(date));
		if (!matcher.find())
			return null;
		// Each group has at most four digits, so parseInt cannot overflow.
		int year = Integer.parseInt(matcher.group(1));
		int month = Integer.parseInt(matcher.group(2));
		int day = Integer.parseInt(matcher.group(3));
		// Only the ranges 1 to 12 and 1 to 31 are checked here. The day is not checked against the
		// month's length.
		if (month < 1 || month > 12 || day < 1 || day > 31)
			return null;
		try {
			// A Persian year is kept as it is, without conversion.
			if (year < FIRST_GREGORIAN_YEAR)
				return new PersianDate(year, month, day);
			return DateConverter.civilToPersian(new CivilDate(year, month, day));
		} catch (IllegalArgumentException e) {
			// a year outside the range the converter handles
			return null;
		}
	}

	/**
	 * Replaces Persian and Arabic-Indic digits with Latin ones, as a date formatted in a Persian
	 * locale may use them.
	 */
	static String toLatinDigits(String text) {
		// text must not be null. The public methods of this class and ConvertDate.setDate check
		// for null before calling.
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// U+06F0 to U+06F9 are the Persian digits and U+0660 to U+0669 the Arabic-Indic ones.
			// Each maps to '0' to '9' by offset.
			if (c >= '\u06F0' && c <= '\u06F9')
				c = (char) ('0' + c - '\u06F0');
			else if (c >= '\u0660' && c <= '\u0669')
				c = (char) ('0' + c - '\u0660');
			result.append(c);
		}
		return result.toString();
	}
}
