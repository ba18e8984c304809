package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The information of a Facebook page: title, link, like count, categories as one text, and the
 * URL scheme that opens it. Not a GBItem, since its categories are a text.
 */
public class GBFacebookPageinfo {

	private String title;
	private String content;
	private int nbLikes;
	private String categories;
	private String urlScheme;

	public GBFacebookPageinfo(JSONObject o) {
		// Each missing field is null, except nbLikes, which is 0.
		this.title = o.optString("title", null);
		this.content = o.optString("content", null);
		this.nbLikes = o.optInt("nbLikes");
		this.categories = o.optString("categories", null);
		this.urlScheme = o.optString("urlScheme", null);
	}

	public String getTitle() {
		return title;
	}

	/** @return the page's link */
	public String getContent() {
		return content;
	}

	public int getNbLikes() {
		return nbLikes;
	}

	public String getCategories() {
		return categories;
	}

	public String getUrlScheme() {
		return urlScheme;
	}
}
