package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A comment on an item: its author and date come from GBItem, its text from content.
 */
public class GBComment extends GBItem {
	private static final long serialVersionUID = 4426183404153412003L;

	private String content;

	public GBComment(JSONObject o) {
		super(o);
		// A missing content gives an empty text, never null.
		this.content = o.optString("content", "");
	}

	public String getContent() {
		return content;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.COMMENT;
	}
}
