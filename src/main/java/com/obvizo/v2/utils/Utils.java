package com.obvizo.v2.utils;

import android.os.Build;

import com.obvizo.v2.CommonConstants;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers: dates, player times and progress, CSS for the HTML templates.
 */
public class Utils {

	/**
	 * @return the date read by the first formatter that accepts it, or null
	 */
	public static Date parseDate(String date, CommonConstants.CommonFormater[] formaters) {
		if (date == null) return null;
		for (CommonConstants.CommonFormater f : formaters) {
			try {
				// The first formatter that accepts the text wins, so order the array from
				// strictest to loosest.
				return f.getDateFormat().parse(date);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	public static String getDayOfMonth(Date d) {
		if (d == null) return null;
		// The day is read in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	}

	/** English ordinal suffix of a day: 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st. */
	public static String getSuffixDateStringForUs(int day) {
		// 11, 12 and 13 end in 1 to 3 but take "th", so they are checked before the last digit.
		if (day >= 11 && day <= 13) return "th";
		switch (day % 10) {
		case 1: return "st";
		case 2: return "nd";
		case 3: return "rd";
		default: return "th";
		}
	}

	public static int getProgressPercentage(long currentMs, long totalMs) {
		// A zero or negative total gives 0 rather than dividing by zero.
		if (totalMs <= 0) return 0;
		// Integer division rounds down: 1999 of 4000 ms gives 49.
		return (int) (currentMs * 100 / totalMs);
	}

	/** @return the position in ms of a progress in percent */
	public static int progressToTimer(int progress, int totalDuration) {
		// Widened to long so the product cannot overflow, e.g. 100 * 30000000 is beyond int range.
		return (int) ((long) progress * totalDuration / 100);
	}

	/** "m:ss", or "h:mm:ss" from one hour. */
	public static String secondsToTimer(long seconds) {
		// 3725 s gives "1:02:05"; 125 s gives "2:05".
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	public static String milliSecondsToTimer(long ms) {
		return secondsToTimer(ms / 1000);
	}

	public static boolean hasHoneycomb_API11() {
		return Build.VERSION.SDK_INT >= 11;
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= 16;
	}

	/** @return the value, or the default when it is missing, empty or "null" */
	public static String getValidSectionProperty(String value, String defaultValue) {
		// The text "null" counts as missing, like null or blanks; a value kept is returned
		// trimmed.
		if (value == null || value.trim().length() == 0 || "null".equals(value.trim())) return defaultValue;
		return value.trim();
	}

	public static String fontCss(String fontName, int size, int color) {
		// Only the low 24 bits are kept, so alpha is dropped: 0x80FF0000 gives #FF0000.
		return "font-family:'" + fontName + "';font-size:" + size + "px;color:" + String.format("#%06X", 0xFFFFFF & color) + ";";
	}

	public static String fontCss(String fontName, int size, int color, String align) {
		return fontCss(fontName, size, color) + "text-align:" + align + ";";
	}

	/** @return the @font-face rule of a downloadable font, or "" without a URL */
	public static String fontFaceCss(String fontName, String absoluteFontUrl) {
		// Only a null URL gives ""; an empty URL still yields a rule.
		if (absoluteFontUrl == null) return "";
		return "@font-face{font-family:'" + fontName + "';src:url('" + absoluteFontUrl + "');}";
	}
}
