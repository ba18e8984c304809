/*
 * Loads settings.json from the app's assets into one JSONObject on first use and answers typed
 * lookups on it for the rest of the process. Each getter picks a scope (the root object, its
 * "rootGrid" object or the i-th entry of its "sections" array). It then hands one key and a
 * fallback to a typed reader, which returns the fallback whenever the key is missing or its value
 * can't be used. Only the parsed root is kept; scopes and values are looked up again on every
 * call, and nothing is validated up front. The first call needs GBApplication's context to open
 * the asset.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration, read once from assets/settings.json: the backend URL, the language,
 * the home grid and one object per section. Each getter reads one key with a plain default.
 */
public class Settings {

	private static final String TAG = Settings.class.getSimpleName();
	private static final String FILE = "settings.json";

	/**
	 * Set once by root(), also when loading fails, and never cleared afterwards.
	 */
	private static JSONObject sRoot;

	/** @return the whole settings object, loaded on first use */
	static synchronized JSONObject root() {
		// The null check and the load both run inside the synchronized method, so two threads
		// asking at once parse the file only once.
		if (sRoot == null) {
			try {
				InputStream in = GBApplication.getAppContext().getAssets().open(FILE);
				// The \A delimiter matches only at the start of input, so the single token is the
				// whole file. An empty file has no token and is parsed as {}.
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
				sRoot = new JSONObject(s.hasNext() ? s.next() : "{}");
				in.close();
			} catch (Exception e) {
				// A missing asset, an unreadable stream and malformed JSON all land here. Storing
				// an empty object makes every getter return its default from then on, instead of
				// failing again on each call.
				GBLog.e(TAG, "Settings unreadable", e);
				sRoot = new JSONObject();
			}
		}
		return sRoot;
	}

	/**
	 * A negative or too large index, an entry that isn't an object, or no "sections" array at all
	 * yields a fresh empty object. A section getter called with such an index therefore returns
	 * its default.
	 */
	private static JSONObject sec(int i) {
		JSONArray sections = root().optJSONArray("sections");
		JSONObject o = (sections == null) ? null : sections.optJSONObject(i);
		return (o == null) ? new JSONObject() : o;
	}

	/**
	 * A missing "rootGrid" object gives the grid getters their defaults in the same way.
	 */
	private static JSONObject grid() {
		JSONObject o = root().optJSONObject("rootGrid");
		return (o == null) ? new JSONObject() : o;
	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, so either gives def,
	 * and null defaults stay null. Non-string values come back as their text, e.g. 5 becomes "5".
	 */
	private static String str(JSONObject o, String key, String def) {
		return o.isNull(key) ? def : o.optString(key, def);
	}

	/**
	 * optInt truncates a fractional number, so 12.7 gives 12. It returns def for a value that is
	 * not numeric.
	 */
	private static int integer(JSONObject o, String key, int def) {
		return o.optInt(key, def);
	}

	private static boolean bool(JSONObject o, String key, boolean def) {
		return o.optBoolean(key, def);
	}

	/**
	 * Read as a double and narrowed, so 0.5 gives 0.5f. Nothing clamps the value to a range.
	 */
	private static float flt(JSONObject o, String key, float def) {
		return (float) o.optDouble(key, def);
	}

	/**
	 * Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a color name it knows; "#FF0000" gives
	 * opaque red, 0xFFFF0000. Any value it rejects falls back to def instead of throwing.
	 */
	private static int color(JSONObject o, String key, int def) {
		String c = o.optString(key, null);
		try {
			return (c == null) ? def : Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * The enum type comes from def, so def must not be null. Names match exactly: "HIDE" gives
	 * NavbarEffect.HIDE, while "hide" or an unknown name makes valueOf throw and yields def.
	 */
	private static <E extends Enum<E>> E enumValue(JSONObject o, String key, E def) {
		try {
			return Enum.valueOf(def.getDeclaringClass(), o.optString(key, def.name()));
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/** A margin in dp from the settings, in device pixels when inPixels is true. */
	private static int margin(int i, String key, boolean inPixels) {
		// Read from the i-th section. A missing key gives 0 dp, and the conversion to pixels is
		// left to UiUtils with the application context.
		int dp = integer(sec(i), key, 0);
		return inPixels ? UiUtils.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
	}

	// ============================== application

	public static String getBaseUrl() { return str(root(), "baseUrl", ""); }
	public static String getLang() { return str(root(), "lang", "en"); }
	public static String getDisabledimageImageurl() { return str(root(), "disabledImageUrl", null); }
	public static boolean getGbsettingsuseOriginalImageIfPossible() { return bool(root(), "useOriginalImageIfPossible", false); }

	public static boolean isModulePresent(SettingsConstants.ModuleType module) {
		JSONArray modules = root().optJSONArray("modules");
		// The loop condition also covers a missing "modules" array, in which case the method
		// returns false. Each entry is compared with the enum name as an exact string, so
		// ["DOWNLOADS"] enables ModuleType.DOWNLOADS and ["downloads"] does not.
		for (int i = 0; modules != null && i < modules.length(); i++) {
			if (module.name().equals(modules.optString(i))) return true;
		}
		return false;
	}

	// ============================== home grid

	public static int getGbsettingsRootGridTextfontSize() { return integer(grid(), "textFontSize", 14); }
	public static int getGbsettingsRootGridBackgroundcolor() { return color(grid(), "backgroundColor", Color.WHITE); }
	public static int getGbsettingsRootGridColumns() { return integer(grid(), "columns", 3); }
	/**
	 * Although grouped with the home grid, the icon texture and icon color are read from the i-th
	 * section's object, not from "rootGrid".
	 */
	public static String getGbsettingsRootGridSectionparamsIcontextureImageurl(int i) { return str(sec(i), "iconTexture", null); }
	public static int getGbsettingsRootGridSectionparamsIconcolor(int i) { return color(sec(i), "iconColor", Color.DKGRAY); }

	// ============================== sections

	public static int getGbsettingsSectionsCount() {
		// Gives 0 when the array is missing. InternalLinksManager walks section indexes 0 to count
		// - 1 with it, and sec() gives defaults for any index past the end.
		JSONArray sections = root().optJSONArray("sections");
		return (sections == null) ? 0 : sections.length();
	}

	/**
	 * A section without an id is named by its position, so the third section (index 2) gets "2".
	 */
	public static String getGbsettingsSectionsId(int i) { return str(sec(i), "id", String.valueOf(i)); }
	public static String getGbsettingsSectionsType(int i) { return str(sec(i), "type", ""); }
	public static String getGbsettingsSectionsTitle(int i) { return str(sec(i), "title", ""); }
	public static String getGbsettingsSectionsIconImageImageUrl(int i) { return str(sec(i), "iconImage", null); }
	public static String getGbsettingsSectionsGridTextfontUrl(int i) { return str(sec(i), "gridTextFontUrl", null); }
	public static int getGbsettingsSectionsGridTextfontColor(int i) { return color(sec(i), "gridTextFontColor", Color.BLACK); }
	public static String getGbsettingsSectionsInfoscontenttype(int i) { return str(sec(i), "infosContentType", null); }
	public static String getGbsettingsSectionsStreamUrl(int i) { return str(sec(i), "streamUrl", null); }
	public static boolean getGbsettingsSectionsSearchEnabled(int i) { return bool(sec(i), "searchEnabled", false); }

	/** @return the absolute URL of the section's feed, or null when it has none */
	public static String getGbsettingsSectionsContentUrl(int i) {
		// The path is appended to getBaseUrl() with no separator added between them. A section
		// whose path is missing or JSON null has no feed, and InternalLinksManager skips it when
		// searching.
		String path = str(sec(i), "contentPath", null);
		return (path == null) ? null : getBaseUrl() + path;
	}

	public static SettingsConstants.TemplateType getGbsettingsSectionDetailTemplate(int i) {
		return enumValue(sec(i), "detailTemplate", SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP);
	}

	public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(int i) {
		return enumValue(sec(i), "categoriesTemplate", SettingsConstants.CategoryTemplate.NONE);
	}

	public static SettingsConstants.SeparatorType getGbsettingsSectionsSeparatortype(int i) {
		return enumValue(sec(i), "separatorType", SettingsConstants.SeparatorType.PLAIN);
	}

	public static int getGbsettingsSectionsBackgroundcolor(int i) { return color(sec(i), "backgroundColor", Color.WHITE); }
	public static String getGbsettingsSectionsBackgroundimageImageurl(int i) { return str(sec(i), "backgroundImage", null); }
	public static int getGbsettingsSectionsListbackgroundcolor(int i) { return color(sec(i), "listBackgroundColor", Color.WHITE); }
	public static float getGbsettingsSectionsListbackgroundopacity(int i) { return flt(sec(i), "listBackgroundOpacity", 1f); }
	public static int getGbsettingsSectionsBordercolor(int i) { return color(sec(i), "borderColor", Color.LTGRAY); }
	public static int getGbsettingsSectionsSeparatorcolor(int i) { return color(sec(i), "separatorColor", Color.LTGRAY); }
	public static boolean getGbsettingsSectionsIsrtl(int i) { return bool(sec(i), "isRtl", false); }
	public static int getGbsettingsSectionsMarginLeft(int i, boolean inPixels) { return margin(i, "marginLeft", inPixels); }
	public static int getGbsettingsSectionsMarginTop(int i, boolean inPixels) { return margin(i, "marginTop", inPixels); }
	public static int getGbsettingsSectionsMarginRight(int i, boolean inPixels) { return margin(i, "marginRight", inPixels); }
	public static int getGbsettingsSectionsMarginBottom(int i, boolean inPixels) { return margin(i, "marginBottom", inPixels); }
	public static int getGbsettingsSectionsNbitems(int i) { return integer(sec(i), "nbItems", 10); }
	public static String getGbsettingsSectionsSubtitlefontUrl(int i) { return str(sec(i), "subtitleFontUrl", null); }
	public static int getGbsettingsSectionsSubtitlefontColor(int i) { return color(sec(i), "subtitleFontColor", Color.DKGRAY); }
	public static int getGbsettingsSectionsSubtitlefontSize(int i) { return integer(sec(i), "subtitleFontSize", 14); }
	public static String getGbsettingsSectionTextfontUrl(int i) { return str(sec(i), "textFontUrl", null); }
	public static int getGbsettingsSectionTextfontColor(int i) { return color(sec(i), "textFontColor", Color.BLACK); }
	public static int getGbsettingsSectionTextfontSize(int i) { return integer(sec(i), "textFontSize", 14); }
	public static int getGbsettingsSectionsTitlefontColor(int i) { return color(sec(i), "titleFontColor", Color.BLACK); }
	public static int getGbsettingsSectionsTitlefontSize(int i) { return integer(sec(i), "titleFontSize", 18); }
	public static String getGbsettingsSectionsTitlefontUrl(int i) { return str(sec(i), "titleFontUrl", null); }
	public static String getGbsettingsSectionsTitlefontFonttype(int i) { return str(sec(i), "titleFontType", "sans-serif"); }
	public static String getGbsettingsSectionsLivetitle(int i) { return str(sec(i), "liveTitle", ""); }
	public static String getGbsettingsSectionsLiveoffdescription(int i) { return str(sec(i), "liveOffDescription", null); }
	public static boolean getGbsettingsSectionsLiveoffdescriptionHtmlenabled(int i) { return bool(sec(i), "liveOffDescriptionHtmlEnabled", false); }
	public static String getGbsettingsSectionsDefaultthumbImageUrl(int i) { return str(sec(i), "defaultThumbImage", null); }
	public static int getGbsettingsSectionsTimelinefontColor(int i) { return color(sec(i), "timelineFontColor", Color.GRAY); }
	public static int getGbsettingsSectionsTimelinefontSize(int i) { return integer(sec(i), "timelineFontSize", 12); }
	public static String getGbsettingsSectionsTimelinefontFonturl(int i) { return str(sec(i), "timelineFontUrl", null); }
	public static boolean getGbsettingsSectionsSaveImageEnabled(int i) { return bool(sec(i), "saveImageEnabled", false); }
	public static boolean getGbsettingsSectionsSubsectionsEnabled(int i) { return bool(sec(i), "subsectionsEnabled", false); }
	public static int getGbsettingsSectionsSubsectionsCount(int i) { return integer(sec(i), "subsectionsCount", 0); }

	// ============================== section detail screens

	public static String getGbsettingsSectionDetailTitlefontUrl(int i) { return str(sec(i), "detailTitleFontUrl", null); }
	public static int getGbsettingsSectionDetailTitlefontSize(int i) { return integer(sec(i), "detailTitleFontSize", 20); }
	public static int getGbsettingsSectionDetailTitlefontColor(int i) { return color(sec(i), "detailTitleFontColor", Color.BLACK); }
	public static String getGbsettingsSectionDetailTitlefontFonttype(int i) { return str(sec(i), "detailTitleFontType", "sans-serif"); }
	public static String getGbsettingsSectionDetailTitlefontAlign(int i) { return str(sec(i), "detailTitleFontAlign", "left"); }
	public static String getGbsettingsSectionDetailSubtitlefontUrl(int i) { return str(sec(i), "detailSubtitleFontUrl", null); }
	public static int getGbsettingsSectionDetailSubtitlefontSize(int i) { return integer(sec(i), "detailSubtitleFontSize", 14); }
	public static int getGbsettingsSectionDetailSubtitlefontColor(int i) { return color(sec(i), "detailSubtitleFontColor", Color.DKGRAY); }
	public static String getGbsettingsSectionDetailSubtitlefontFonttype(int i) { return str(sec(i), "detailSubtitleFontType", "sans-serif"); }
	public static String getGbsettingsSectionDetailSubtitlefontAlign(int i) { return str(sec(i), "detailSubtitleFontAlign", "left"); }
	public static String getGbsettingsSectionDetailTextfontUrl(int i) { return str(sec(i), "detailTextFontUrl", null); }
	/** @return the body text size, 0 when unset */
	public static int getGbsettingsSectionDetailTextfontSize(int i) { return integer(sec(i), "detailTextFontSize", 0); }
	public static int getGbsettingsSectionDetailTextfontColor(int i) { return color(sec(i), "detailTextFontColor", Color.BLACK); }
	public static String getGbsettingsSectionDetailTextfontFonttype(int i) { return str(sec(i), "detailTextFontType", "sans-serif"); }
	public static String getGbsettingsSectionDetailTextfontAlign(int i) { return str(sec(i), "detailTextFontAlign", "left"); }
	public static int getGbsettingsSectionDetailTextBackgroundColor(int i) { return color(sec(i), "detailTextBackgroundColor", Color.BLACK); }
	public static float getGbsettingsSectionDetailTextBackgroundOpacity(int i) { return flt(sec(i), "detailTextBackgroundOpacity", 0.6f); }
	public static int getGbsettingsSectionDetailButtonbackgroundcolor(int i) { return color(sec(i), "detailButtonBackgroundColor", Color.DKGRAY); }
	public static String getGbsettingsSectionDetailButtonbackgroundtextureImageurl(int i) { return str(sec(i), "detailButtonBackgroundTexture", null); }
	public static int getGbsettingsSectionDetailButtoniconcolor(int i) { return color(sec(i), "detailButtonIconColor", Color.WHITE); }
	/**
	 * Unset, the template is only the [CONTENT] placeholder.
	 */
	public static String getGbsettingsSectionDetailHtmltemplate(int i) { return str(sec(i), "detailHtmlTemplate", "[CONTENT]"); }
	public static String getGbsettingsSectionDetailCustomcss(int i) { return str(sec(i), "detailCustomCss", null); }
	public static int getGbsettingsSectionsNavbarBackgroundcolor(int i) { return color(sec(i), "navbarColor", Color.WHITE); }
	public static SettingsConstants.NavbarEffect getGbsettingsSectionsNavbarEffect(int i) { return enumValue(sec(i), "navbarEffect", SettingsConstants.NavbarEffect.NONE); }

	// ============================== sharing

	/** @return the absolute URL of the Facebook Graph API */
	public static String getFacebookGraphUrl() { return DataManager.instance().getItemsAbsoluteUrl(str(root(), "facebookGraphUrl", "https://graph.facebook.com")); }
	/** @return the absolute URL of the Pocket API */
	public static String getPocketUrl() { return DataManager.instance().getItemsAbsoluteUrl(str(root(), "pocketUrl", "https://getpocket.com")); }
	/**
	 * Unlike the two service URLs above, the consumer key is returned as stored and is not passed
	 * through DataManager.
	 */
	public static String getPocketConsumerKey() { return str(root(), "pocketConsumerKey", ""); }
}
