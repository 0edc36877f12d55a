package com.cysatro.on_sho.calender;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.Locale;

/**
 * Texts and digits of the Persian calendar dialog. There is one instance, from getInstance().
 */
public class Utils {

	/**
	 * Created on the first getInstance() call and then kept for the life of the process.
	 */
	private static Utils instance;

	/** First letters of the weekday names, index 0 being Saturday, the first day of the week. */
	public String[] firstCharOfDaysOfWeekName = { "ش", "ی", "د", "س", "چ", "پ", "ج" };

	/** Weekday names, index 0 being Saturday. */
	private final String[] daysOfWeekName = { "شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه",
			"چهارشنبه", "پنج\u200cشنبه", "جمعه" };

	private final String[] persianMonthName = { "فروردین", "اردیبهشت", "خرداد", "تیر",
			"مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند" };

	/** The same months as used in Afghanistan (Dari). */
	private final String[] dariMonthName = { "حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله",
			"میزان", "عقرب", "قوس", "جدی", "دلو", "حوت" };

	/** Gregorian month names written in Persian. */
	private final String[] civilMonthName = { "ژانویه", "فوریه", "مارس", "آوریل", "مه",
			"ژوئن", "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر" };

	/**
	 * Indexed by digit value, so the order must stay zero to nine; formatNumber looks up digits[c
	 * - '0'].
	 */
	private final char[] persianDigits = { '۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹' };

	/** The app font, kept after the first view so it is read from the assets only once. */
	private Typeface typeface;

	private Utils() {
	}

	/**
	 * Synchronized so two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized Utils getInstance() {
		if (instance == null)
			instance = new Utils();
		return instance;
	}

	/**
	 * Gives a calendar text view the app font.
	 */
	public void prepareTextView(TextView textView) {
		if (textView == null)
			return;
		// The first view gets the font from TypeFaceSetter, and the typeface it ends up with is
		// kept. Every later view reuses that typeface instead of going through TypeFaceSetter
		// again.
		if (typeface == null) {
			TypeFaceSetter.setTypeFace(textView.getContext(), textView);
			typeface = textView.getTypeface();
		} else {
			textView.setTypeface(typeface);
		}
	}

	/**
	 * True when the device is set to Dari or to Afghanistan, where the months have other names.
	 */
	@SuppressWarnings("deprecation")
	public boolean isDariVersion(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// A null locale counts as not Dari. Either the "prs" language or the "AF" country is
		// enough.
		return locale != null
				&& ("prs".equals(locale.getLanguage()) || "AF".equals(locale.getCountry()));
	}

	/**
	 * The ten digits, zero first, that calendar numbers are written with. The app is in Persian,
	 * so these are the Persian digits whatever the device language.
	 */
	public char[] preferredDigits(Context context) {
		// A copy is returned, so a caller that changes the array cannot change the digits every
		// other caller gets.
		return persianDigits.clone();
	}

	/**
	 * The number written with the given digits, e.g. 1403 with Persian digits gives "۱۴۰۳".
	 */
	public String formatNumber(int number, char[] digits) {
		String latin = String.valueOf(number);
		StringBuilder result = new StringBuilder(latin.length());
		for (int i = 0; i < latin.length(); i++) {
			char c = latin.charAt(i);
			// Only ASCII digits are replaced and any other character is kept. For example -5 gives
			// "-" followed by the Persian five. digits needs at least ten entries.
			if (c >= '0' && c <= '9')
				result.append(digits[c - '0']);
			else
				result.append(c);
		}
		return result.toString();
	}

	/**
	 * Month name and year, e.g. "مهر ۱۳۹۴"; Dari month names when the date is set to Dari.
	 */
	public String getMonthYearTitle(PersianDate persianDate, char[] digits) {
		return getMonthName(persianDate) + " " + formatNumber(persianDate.getYear(), digits);
	}

	/**
	 * The weekday with the Persian date on one line and the Gregorian date on the next, e.g.
	 * "چهارشنبه ۱ فروردین ۱۴۰۳" and "۲۰ مارس ۲۰۲۴".
	 */
	public String infoForSpecificDay(CivilDate civilDate, char[] digits) {
		PersianDate persianDate = DateConverter.civilToPersian(civilDate);
		// The % 7 keeps the index inside the seven names, so a day of week of 7 lands on index 0,
		// Saturday.
		String weekday = daysOfWeekName[civilDate.getDayOfWeek() % 7];
		return weekday + " "
				+ formatNumber(persianDate.getDayOfMonth(), digits) + " "
				+ getMonthName(persianDate) + " "
				+ formatNumber(persianDate.getYear(), digits) + "\n"
				+ formatNumber(civilDate.getDayOfMonth(), digits) + " "
				+ civilMonthName[civilDate.getMonth() - 1] + " "
				+ formatNumber(civilDate.getYear(), digits);
	}

	/**
	 * Returns the text unchanged: Android joins Persian letters itself, so no shaping is needed.
	 */
	public String textShaper(String text) {
		return text;
	}

	private String getMonthName(PersianDate persianDate) {
		// The month names follow the date's own isDari() flag, not the device locale.
		String[] names = persianDate.isDari() ? dariMonthName : persianMonthName;
		// Months run 1 to 12 and map to indexes 0 to 11. A month outside that range throws
		// ArrayIndexOutOfBoundsException.
		return names[persianDate.getMonth() - 1];
	}
}
