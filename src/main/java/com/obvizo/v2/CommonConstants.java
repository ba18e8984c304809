package com.obvizo.v2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the whole app: date formats for reading and showing item dates, the date
 * tags of the HTML templates, and preference keys.
 */
public class CommonConstants {

	/**
	 * A date pattern; each call to getDateFormat gives a new formatter, as formatters are not
	 * thread safe.
	 */
	public static class CommonFormater {
		/**
		 * Only the pattern is kept; getDateFormat builds a new SimpleDateFormat from it on each
		 * call.
		 */
		private final String pattern;

		public CommonFormater(String pattern) {
			this.pattern = pattern;
		}

		public DateFormat getDateFormat() {
			// The default locale gives the month and weekday names of MMMM, MMM and EEEE in the
			// device's language.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			// Strict parsing rejects out-of-range fields, such as month 13 or day 32, instead of
			// rolling them into the next month or year.
			format.setLenient(false);
			return format;
		}
	}

	/** Formats the feeds' dates come in, tried in this order. */
	public static final CommonFormater[] FORMATERS = {
			new CommonFormater("yyyy-MM-dd HH:mm:ss"),
			new CommonFormater("yyyy-MM-dd'T'HH:mm:ssZ"),
			new CommonFormater("yyyy-MM-dd") };

	public static final CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd = new CommonFormater("yyyy/MM/dd");
	/**
	 * 'Uhr' is quoted, so it is printed as literal text after the time.
	 */
	public static final CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr = new CommonFormater("dd. MMMM yyyy, HH:mm 'Uhr'");
	public static final CommonFormater DATE_OUTPUT_FORMATTER_ddMMyyyy = new CommonFormater("dd/MM/yyyy");
	public static final CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");
	public static final CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonFormater("dd MMMM yyyy");
	public static final CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonFormater("dd MMM yyyy");

	/**
	 * Date placeholders of the HTML templates, each with the format that fills it.
	 */
	public enum DateTag {
		DAY("[DAY]", "dd"), MONTH("[MONTH]", "MM"), MONTHTXT("[MONTHTXT]", "MMMM"), YEAR("[YEAR]", "yyyy"),
		HOUR("[HOUR]", "HH"), MINUTE("[MINUTE]", "mm"), WEEKDAY("[WEEKDAY]", "EEEE");

		public final String tag;
		public final CommonFormater formater;

		DateTag(String tag, String pattern) {
			this.tag = tag;
			this.formater = new CommonFormater(pattern);
		}
	}

	/** Key of the preference file "GB_CURRENT_PLAYER_PLAYING" naming the player that plays. */
	public static final String CURRENT_PLAYING_SHARED_PREFERENCES = "current_playing";
}
