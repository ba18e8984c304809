package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A track played on a live plus radio: a sound with its song image and duration in seconds.
 */
public class GBLivePlus extends GBSound {
	private static final long serialVersionUID = 7725520519961839270L;

	public static final String LIVEPLUS_SONGIMAGE = "songImage";
	public static final String LIVEPLUS_DURATION = "duration";

	private String songImage;
	private int duration;

	public GBLivePlus(JSONObject o) {
		super(o);
		// A missing song image is null, and a missing duration is 0.
		this.songImage = o.optString(LIVEPLUS_SONGIMAGE, null);
		this.duration = o.optInt(LIVEPLUS_DURATION);
	}

	public String getSongImage() {
		return songImage;
	}

	/** @return the duration in seconds */
	public int getDuration() {
		return duration;
	}

	@Override
	public GBItemType getItemType() {
		// Overridden so that these tracks report LIVE as their type.
		return GBItemType.LIVE;
	}
}
