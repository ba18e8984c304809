/*
 * Reads a video post's text, preview image and video URL from JSON on top of the GBItem fields;
 * each is null when its key is missing.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A video post: its text, preview image and video URL.
 */
public class GBVideo extends GBItem {
	private static final long serialVersionUID = -5470853338432150217L;

	private String content;
	private String image;
	private String videoUrl;

	public GBVideo(JSONObject o) {
		super(o);
		this.content = o.optString("content", null);
		this.image = o.optString("image", null);
		this.videoUrl = o.optString("videoUrl", null);
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.VIDEO;
	}
}
