package com.cysatro.on_sho.calender;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats the time of a comment for display.
 */
public class ConvertDate {

	/** The hour and minute after the date, e.g. " 14:05" in "2024-03-20 14:05:33". */
	private static final Pattern TIME = Pattern.compile("^\\s*\\S+[ T](\\d{1,2}):(\\d{2})");

	private ConvertDate() {
	}

	/**
	 * A comment time "yyyy-MM-dd HH:mm:ss" as its Persian date and the hour and minute, e.g.
	 * "2024-03-20 14:05:33" gives "1403/01/01 14:05". A date without a time gives the date alone,
	 * null gives "", and a text that is not a date is returned unchanged. The context is not
	 * needed for this format.
	 */
	public static String setDate(String date, Context context) {
		if (date == null)
			return "";
		// This check stops a non-date text that is followed by a time from getting that time
		// appended.
		if (MyPersianConvertor.parse(date) == null)
			return date;
		String persianDate = MyPersianConvertor.persianDate(date);
		// Digits are made Latin first, so a time written in Persian digits still matches.
		Matcher matcher = TIME.matcher(MyPersianConvertor.toLatinDigits(date));
		if (!matcher.find())
			return persianDate;
		int hour = Integer.parseInt(matcher.group(1));
		// The hour is zero-padded, so "9:05" becomes "09:05". The minute group always has two
		// digits.
		return persianDate + " " + (hour < 10 ? "0" : "") + hour + ":" + matcher.group(2);
	}
}
