package com.cysatro.on_sho.calender;

/**
 * Converts between Gregorian (civil) and Persian (Jalali) dates through the Julian day number.
 *
 * The Persian side uses K. M. Borkowski's arithmetic for the Jalali calendar: leap years follow
 * 33-year cycles, re-aligned at a table of break years so that 1 Farvardin falls on the day of
 * the March equinox as observed in Tehran. It is valid for Persian years -61 to 3177.
 * For example 1 Farvardin 1403 is 20 March 2024, 1 Farvardin 1404 is 21 March 2025, and
 * 1403 is a leap year (30 Esfand 1403 is 20 March 2025).
 */
public class DateConverter {

	/** Persian years at which the 33-year leap cycle is re-aligned. */
	private static final int[] BREAKS = { -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181,
			1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178 };

	private DateConverter() {
	}

	/**
	 * A new CivilDate for the given Persian date.
	 */
	public static CivilDate persianToCivil(PersianDate persian) {
		int jdn = persianToJdn(persian.getYear(), persian.getMonth(), persian.getDayOfMonth());
		return jdnToCivil(jdn);
	}

	/**
	 * A new PersianDate for the given civil date; callers may change it freely.
	 */
	public static PersianDate civilToPersian(CivilDate civil) {
		int jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
		return jdnToPersian(jdn);
	}

	/**
	 * Days in a Persian month: 31 for months 1 to 6, 30 for 7 to 11, 29 or 30 for Esfand, and 0
	 * for a month number outside 1 to 12.
	 */
	static int persianMonthLength(int year, int month) {
		if (month >= 1 && month <= 6)
			return 31;
		if (month >= 7 && month <= 11)
			return 30;
		if (month == 12)
			return isPersianLeapYear(year) ? 30 : 29;
		return 0;
	}

	static boolean isPersianLeapYear(int year) {
		return jalaliCalendar(year)[0] == 0;
	}

	/**
	 * Julian day number of a Gregorian date (month 1 to 12).
	 */
	static int civilToJdn(int year, int month, int day) {
		// For example, 20 March 2024 gives 37300791 + 0 + 20 − 34840408 = 2460403, then 2460403 −
		// 765 + 752 = 2460390.
		int d = (year + (month - 8) / 6 + 100100) * 1461 / 4
				+ (153 * ((month + 9) % 12) + 2) / 5
				+ day - 34840408;
		return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752;
	}

	static CivilDate jdnToCivil(int jdn) {
		int j = 4 * jdn + 139361631;
		j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
		int i = (j % 1461) / 4 * 5 + 308;
		int day = (i % 153) / 5 + 1;
		int month = (i / 153) % 12 + 1;
		int year = j / 1461 - 100100 + (8 - month) / 6;
		return new CivilDate(year, month, day);
	}

	static int persianToJdn(int year, int month, int day) {
		int[] cal = jalaliCalendar(year);
		// This adds the days before the month. For months 1 to 6, month / 7 is 0, so each month
		// counts 31 days. For months 7 to 12 it is 1; month 8 gives 7 * 31 − 1 = 216 = 186 + 30.
		return civilToJdn(cal[1], 3, cal[2]) + (month - 1) * 31 - month / 7 * (month - 7) + day - 1;
	}

	static PersianDate jdnToPersian(int jdn) {
		int gregorianYear = jdnToCivil(jdn).getYear();
		// A Persian year starts in March of its year + 621. Dates before that in the Gregorian
		// year belong to the previous Persian year, which is the k < 0 branch.
		int year = gregorianYear - 621;
		int[] cal = jalaliCalendar(year);
		int farvardin1 = civilToJdn(gregorianYear, 3, cal[2]);
		// Days since 1 Farvardin of the year that starts in this Gregorian year.
		int k = jdn - farvardin1;
		if (k >= 0) {
			if (k <= 185) {
				// The first six months have 31 days each.
				return new PersianDate(year, 1 + k / 31, k % 31 + 1);
			}
			// 186 = 6 * 31 days of the first half. The rest is counted in 30-day months.
			k -= 186;
		} else {
			// Still the end of the previous Persian year.
			year--;
			// 179 = 5 * 30 + 29 days are counted from Mehr to the end of a common Esfand, so k =
			// −1 becomes 178, which is Esfand 29.
			k += 179;
			// cal[0] == 1 means the previous year was a leap year, which adds Esfand 30.
			if (cal[0] == 1)
				k++;
		}
		return new PersianDate(year, 7 + k / 30, k % 30 + 1);
	}

	/**
	 * For a Persian year returns { years since the last leap year (0 means this year is a leap
	 * year), the Gregorian year in which it starts, the March day of 1 Farvardin }.
	 */
	private static int[] jalaliCalendar(int year) {
		// MyPersianConvertor.parse catches this exception and returns null.
		if (year < BREAKS[0] || year >= BREAKS[BREAKS.length - 1])
			throw new IllegalArgumentException("Persian year out of range: " + year);
		int gregorianYear = year + 621;
		int leapPersian = -14;
		int previousBreak = BREAKS[0];
		int jump = 0;
		for (int i = 1; i < BREAKS.length; i++) {
			int nextBreak = BREAKS[i];
			jump = nextBreak - previousBreak;
			if (year < nextBreak)
				break;
			// Each full 33-year span between breaks adds 8 leap years, plus one for every 4
			// remaining years.
			leapPersian += jump / 33 * 8 + (jump % 33) / 4;
			previousBreak = nextBreak;
		}
		int n = year - previousBreak;
		// Leap years from AD 621 to the start of this Persian year, in the Persian calendar ...
		leapPersian += n / 33 * 8 + (n % 33 + 3) / 4;
		if (jump % 33 == 4 && jump - n == 4)
			leapPersian++;
		// ... and in the Gregorian calendar up to the Gregorian year it starts in.
		int leapGregorian = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
		// 1 Farvardin falls on March 20 shifted by the difference between the two leap-day counts.
		int march = 20 + leapPersian - leapGregorian;
		if (jump - n < 6)
			n = n - jump + (jump + 4) / 33 * 33;
		int leap = ((n + 1) % 33 - 1) % 4;
		// (n + 1) % 33 − 1 is −1 when (n + 1) % 33 is 0, and that case is mapped to 4.
		if (leap == -1)
			leap = 4;
		return new int[] { leap, gregorianYear, march };
	}
}
