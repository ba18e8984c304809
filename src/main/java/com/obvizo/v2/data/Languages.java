/*
 * Each getter returns one interface string: the text stored under its key in the settings'
 * "languages" object, or else the built-in English default. Nothing is cached here. Each call
 * looks the object up again through Settings.root(), which loads the file only once.
 */
package com.obvizo.v2.data;

import org.json.JSONObject;

/**
 * The interface strings of the configured language, read from the "languages" object of
 * settings.json. [X] and [DATE] are filled in by the callers.
 */
public class Languages {

	/**
	 * When settings.json has no "languages" object, every getter gives its default. When the
	 * object exists but lacks a key, optString still gives that key's default, so a translation
	 * may list only the strings it changes.
	 */
	private static String str(String key, String def) {
		JSONObject o = Settings.root().optJSONObject("languages");
		return o == null ? def : o.optString(key, def);
	}

	public static String getPostedOn() { return str("postedOn", "Posted on [DATE]"); }
	public static String getAgoNow() { return str("agoNow", "now"); }
	public static String getAgoSeconds() { return str("agoSeconds", "a few seconds ago"); }
	public static String getAgoOneMinute() { return str("agoOneMinute", "1 minute ago"); }
	public static String getAgoMinutes() { return str("agoMinutes", "[X] minutes ago"); }
	public static String getAgoOneHour() { return str("agoOneHour", "1 hour ago"); }
	public static String getAgoHours() { return str("agoHours", "[X] hours ago"); }
	public static String getAgoYesterday() { return str("agoYesterday", "yesterday"); }
	public static String getAgoDays() { return str("agoDays", "[X] days ago"); }
	public static String getAgoOneMonth() { return str("agoOneMonth", "1 month ago"); }
	public static String getAgoMonths() { return str("agoMonths", "[X] months ago"); }
	public static String getAgoOneYear() { return str("agoOneYear", "1 year ago"); }
	public static String getAgoYears() { return str("agoYears", "[X] years ago"); }
	/**
	 * Unset, the sound subtitle is the [AGO] placeholder alone, with no text of its own around it.
	 */
	public static String getSoundSubtitle() { return str("soundSubtitle", "[AGO]"); }
	public static String getLikeThis() { return str("likeThis", "like this"); }
	public static String getLike() { return str("like", "Like"); }
	public static String getEventInfostrip() { return str("eventInfostrip", "Directions"); }
	public static String getSavePictureInGallery() { return str("savePictureInGallery", "Save the picture in the gallery?"); }
	public static String getCancel() { return str("cancel", "Cancel"); }
	public static String getPhotoDetailTitle() { return str("photoDetailTitle", "[CURRENT] of [TOTAL]"); }
	public static String getLikeSuccess() { return str("likeSuccess", "Liked"); }
	public static String getLikeFailed() { return str("likeFailed", "Like failed"); }
	public static String getUnlikeSuccess() { return str("unlikeSuccess", "Unliked"); }
	public static String getUnlikeFailed() { return str("unlikeFailed", "Unlike failed"); }
}
