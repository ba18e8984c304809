/*
 * Abstract base for feed content items, filled either from a JSON object or from an Android Parcel
 * whose fields are written and read in one fixed order that subclasses extend by calling the super
 * methods first. Date handling runs through the overridable getDateObject(String), which parses
 * with Utils.parseDate and CommonConstants.FORMATERS. Formatted dates, relative "ago" strings and
 * template tag substitution all build on that parsed date. Wording comes from Languages and the
 * formatter choice from Settings.getLang(). Each subclass reports its kind through getItemType.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcel order is a contract: a subclass appends its own fields after these, both when writing and
 * when reading.
 */
public abstract class GBItem implements Parcelable, Serializable {
	private static final long serialVersionUID = -8823482920128714100L;
	private static final String TAG = GBItem.class.getSimpleName();

	public enum GBItemType {
		ARTICLE, PHOTO, VIDEO, SOUND, COMMENT, EVENT, LINK, SOUNDCLOUD, STATUS, TWITTER, LIVE, MAPS
	};

	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String CATEGORIES = "categories";
	public static final String DATE = "date";
	public static final String AUTHOR = "author";
	public static final String SUBTYPE = "subtype";


	/**
	 * Holds the type followed by the raw JSON id, so type "article" with id "42" gives
	 * "article42"; the raw id alone is kept in unformattedId.
	 */
	protected String id;
	protected String unformattedId;
	protected String type;
	protected String title;
	protected String url;
	protected String[] categories;
	protected String date;
	protected String author;
	protected String subtype;

	/**
	 * Reads in exactly the order writeToParcel writes. Moving or adding a field on one side only
	 * shifts every later field, subclass fields included.
	 */
	public void getFromParcel(Parcel in) {
		this.id = in.readString();
		this.type = in.readString();
		this.title = in.readString();
		this.url = in.readString();
		this.categories = in.createStringArray();
		this.date = in.readString();
		this.author = in.readString();
		this.subtype = in.readString();
		this.unformattedId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeStringArray(categories);
		dest.writeString(date);
		dest.writeString(author);
		dest.writeString(subtype);
		dest.writeString(unformattedId);
	}

	/**
	 * Calls the overridable getFromParcel, so subclass overrides run before the subclass
	 * constructor body. Subclass fields must therefore have no initializers, because those would
	 * run afterwards and overwrite the values just read.
	 */
	public GBItem(Parcel in) {
		getFromParcel(in);
	}

	public GBItem(JSONObject o) {
		// getString throws when the id or type key is missing. The catch only logs, leaving every
		// field not yet assigned null, so an item can come out partly filled.
		try {
			unformattedId = o.getString(ID);
			id = o.getString(TYPE)
					+ o.getString(ID);
			type = o.getString(TYPE);

			// isNull is true both for a missing key and for JSON null. This keeps the title null
			// instead of the text "null" that optString returns for a JSON null.
			title = (o.isNull(TITLE)) ? null : o.optString(TITLE, null);

			GBLog.d(TAG, "Title " + title);

			// url defaults to "", but date, author and subtype default to null, and categories
			// stays null when the array is absent.
			url = o.optString(URL, "");

			JSONArray cats = o.optJSONArray(CATEGORIES);
			if (cats != null) {
				categories = new String[cats.length()];
				for (int i = 0; i < cats.length(); i++)
					categories[i] = cats.getString(i);
			}

			date = o.optString(DATE, null);
			author = o.optString(AUTHOR, null);
			subtype = o.optString(SUBTYPE, null);

		} catch (JSONException e) {
			GBLog.e(TAG, "Error while parsing JSON", e);
		}
	}

	public String getId() {
		return id;
	}
	
	public String getUnformattedId() {
		return unformattedId;
	}
	

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String[] getCategories() {
		return categories;
	}

	public String getDate() {
		return date;
	}
	
	/**
	 * Routes through the one-argument overload, so a subclass override of the parsing applies to
	 * every date path here.
	 */
	protected Date getDateObject() {
		return getDateObject(getDate());
	}
	
	/**
	 * Parses the given date string with the common formatters.
	 * Subclasses with a custom date format can override this.
	 * @param date
	 */
	public Date getDateObject(String date){
		return Utils.parseDate(date, CommonConstants.FORMATERS);
	}

	/**
	 * Return the string formatted date
	 * 
	 * @return "" if date is incoherent or date is null or if formatting
	 *         impossible
	 */
	public String getFormattedDate() {
		// Language "jp" gets the yyyyMMdd formatter and "de" the ddMMMMyyyy_HHmmUhr one; any other
		// language gets ddMMyyyy.
		CommonConstants.CommonFormater formatter = null;
		if ("jp".contentEquals(Settings.getLang())) {
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_yyyyMMdd;
		} else if("de".contentEquals(Settings.getLang())) {
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr;
		} else {
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_ddMMyyyy;
		}
		return getFormattedDate(formatter, getDate());
	}
	
	/**
	 * Return the string formatted date
	 * 
	 * @return "" if date is incoherent or date is null or if formatting
	 *         impossible
	 */
	public String getFormattedDate(CommonConstants.CommonFormater formater, String date) {
		String formatedDate = "";
		Date dateObject = getDateObject(date);
		if(dateObject == null) {
			GBLog.e(TAG, "Date object doesn't exist");
		} else {
			try {
				formatedDate = formater.getDateFormat().format(dateObject);
			} catch (Exception e) {
				GBLog.e(TAG, "Date impossible to format", e);
			}
		}
		return formatedDate;
	}

	public String getAuthor() {
		return author;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getPostedOnString() {
		// When the date does not parse, [DATE] is replaced by "" and the rest of the localized
		// template is kept.
		return Languages.getPostedOn().replace("[DATE]", getFormattedDate());
	}

	public String getAgoString() {
		String result = "";
		Date itemDate = getDateObject();
		if (itemDate == null) {
			// =============== DATE IS NULL =================
			result = "";
		} else {
			Date date = new Date();
			long dateT = date.getTime();
			long itemDateT = getDateObject().getTime();

			// ===== elapsed time, from milliseconds to seconds ============
			long ago = (dateT - itemDateT) / 1000;

			int agoDivider = 1;

			String timeString;
			// Picks a template by elapsed seconds: 5400 s falls under 7200 and gives the one-hour
			// text, while 10800 s gives the hours text with [X] = 10800 / 3600 = 3. Months count
			// as 2678400 s (31 days) and years as 32140800 s (12 such months). From 2 to 7 days
			// the weekday name is shown instead of a count.
			if (ago < 0) {
				timeString = Languages.getAgoNow();
			} else if (ago < 60) {
				timeString = Languages.getAgoSeconds();
			} else if (ago < 120) {
				timeString = Languages.getAgoOneMinute();
			} else if (ago < 3600) {
				agoDivider = 60;
				timeString = Languages.getAgoMinutes();
			} else if (ago < 7200) {
				timeString = Languages.getAgoOneHour();
			} else if (ago < 86400) {
				agoDivider = 3600;
				timeString = Languages.getAgoHours();
			} else if (ago < 172800) {
				timeString = Languages.getAgoYesterday();
			} else if (ago < 604800) {
				timeString = CommonConstants.DATE_OUTPUT_FORMATTER_EEEE.getDateFormat()
						.format(getDateObject());
			} else if (ago < 2678400) {
				agoDivider = 86400;
				timeString = Languages.getAgoDays();
			} else if (ago < 5356800) {
				timeString = Languages.getAgoOneMonth();
			} else if (ago < 32140800) {
				agoDivider = 2678400;
				timeString = Languages.getAgoMonths();
			} else if (ago < 63072000) {
				timeString = Languages.getAgoOneYear();
			} else {
				agoDivider = 32140800;
				timeString = Languages.getAgoYears();
			}
			// Branches that leave agoDivider at 1 insert the raw seconds wherever their template
			// holds [X]. The inserted value is only digits and a possible minus sign, so no
			// replacement quoting is needed.
			result = timeString.replaceAll(Pattern.quote("[X]"),
					String.valueOf((int) ((ago) / agoDivider)));
		}
		return result;
	}

	/**
	 * Relative time up to yesterday, the formatted date beyond that.
	 */
	public String getNewAgoString() {
		String result = "";
		Date itemDate = getDateObject();
		if (itemDate == null) {
			// =============== DATE IS NULL =================
			result = "";
		} else {
			Date date = new Date();
			long dateT = date.getTime();
			long itemDateT = getDateObject().getTime();

			// ===== elapsed time, from milliseconds to seconds ============
			long ago = (dateT - itemDateT) / 1000;

			int agoDivider = 1;

			String timeString;
			if (ago < 0) {
				timeString = Languages.getAgoNow();
			} else if (ago < 60) {
				timeString = Languages.getAgoSeconds();
			} else if (ago < 120) {
				timeString = Languages.getAgoOneMinute();
			} else if (ago < 3600) {
				agoDivider = 60;
				timeString = Languages.getAgoMinutes();
			} else if (ago < 7200) {
				timeString = Languages.getAgoOneHour();
			} else if (ago < 86400) {
				agoDivider = 3600;
				timeString = Languages.getAgoHours();
			} else if (ago < 172800) {
				timeString = Languages.getAgoYesterday();
			} else {
				// From 172800 s (two days) on, the absolute date from the GB_DATETXT8 formatter
				// replaces the day, month and year wordings that getAgoString uses.
				timeString = CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT8.getDateFormat()
						.format(getDateObject());
			}
			result = timeString.replaceAll(Pattern.quote("[X]"),
					String.valueOf((int) ((ago) / agoDivider)));
		}
		return result;
	}
	
	/**
	 * Date tags are replaced first, then [GBTH], then the relative time and author tags.
	 * Pattern.quote makes each tag a literal match. Date tags are left in the text when the date
	 * does not parse; a missing title or author gives "".
	 */
	public String replaceTagsInString(String text) {

		// String.replace treats the title literally, so "$" or "\" in it are inserted unchanged.
		String result = text.replace("[TITLE]", title == null ? "" : title);

		Date itemDate = getDateObject();
		if (itemDate != null) {

			for (CommonConstants.DateTag dateTag : CommonConstants.DateTag.values()) {
				result = result.replaceAll(Pattern.quote(dateTag.tag), dateTag.formater.getDateFormat()
						.format(itemDate));
			}

			// US
			if (Settings.getLang().contentEquals("us")
					&& result.indexOf("[GBTH]") != -1) {
				// Only for language "us": [GBTH] becomes the ordinal suffix of the day of month,
				// or "" when no day is available. Integer.parseInt expects that day to be numeric.
				// Other languages keep [GBTH] as written.
				String day = Utils.getDayOfMonth(itemDate);

				if (day != null) {
					result = result.replace("[GBTH]",
							Utils.getSuffixDateStringForUs(Integer.parseInt(day)));
				} else {
					result = result.replace("[GBTH]", "");
				}
			}
		}

		// Relative time and author tags
		result = result.replaceAll(Pattern.quote("[AGO]"), getAgoString());
		// [AGO] and [ILYA] both receive getAgoString, not getNewAgoString.
		result = result.replaceAll(Pattern.quote("[ILYA]"), getAgoString());

		// quoteReplacement is needed because replaceAll reads "$" and "\" in the replacement as
		// group syntax; an author "A$B" would otherwise throw.
		String author = Matcher.quoteReplacement(getAuthor() == null ? "" : getAuthor());
		result = result.replaceAll(Pattern.quote("[AUTHOR]"), author);
		result = result.replaceAll(Pattern.quote("[AUTEUR]"), author);

		return result;
	}

	/**
	 * A method to be overridden by subclasses
	 */
	public abstract GBItemType getItemType();
	

	@Override
	public String toString() {
		// Arrays.toString prints "null" when categories is absent, and unformattedId is not
		// included.
		return "ID " + this.id + ",TYPE " + this.type + ",TITLE " + this.title
				+ ",URL " + this.url + ",CATEGORIES " + Arrays.toString(this.categories)
				+ ",DATE " + this.date + ",AUTHOR " + this.author + ",SUBTYPE " + this.subtype
				+ " ";
	}
}
