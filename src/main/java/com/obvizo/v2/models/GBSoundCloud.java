/*
 * Adds a SoundCloud track's play count, duration and cover URL to a GBSound, read from JSON or
 * from a Parcel. writeToParcel appends the three after the GBSound fields as int, long and string,
 * and getFromParcel reads them back in that order after the superclass's part.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A SoundCloud track: a sound with its play count, duration in milliseconds and 300 px cover.
 */
public class GBSoundCloud extends GBSound {
	private static final long serialVersionUID = -3174069360475113582L;

	public static final String SOUNDCLOUD_PLAYBACKCOUNT = "playbackCount";
	public static final String SOUNDCLOUD_DURATION = "duration";
	public static final String SOUNDCLOUD_COVER300 = "cover300";

	private int playbackCount;
	private long duration;
	private String cover300;

	public GBSoundCloud(JSONObject o) {
		super(o);
		this.playbackCount = o.optInt(SOUNDCLOUD_PLAYBACKCOUNT);
		// Kept as a long in milliseconds, e.g. 215000 is 3 min 35 s; a missing key gives 0.
		this.duration = o.optLong(SOUNDCLOUD_DURATION);
		// Null, not an empty string, when the key is missing.
		this.cover300 = o.optString(SOUNDCLOUD_COVER300, null);
	}

	private GBSoundCloud(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		this.playbackCount = in.readInt();
		this.duration = in.readLong();
		this.cover300 = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(playbackCount);
		dest.writeLong(duration);
		dest.writeString(cover300);
	}

	public static final Parcelable.Creator<GBSoundCloud> CREATOR = new Parcelable.Creator<GBSoundCloud>() {
		@Override
		public GBSoundCloud createFromParcel(Parcel in) {
			return new GBSoundCloud(in);
		}

		@Override
		public GBSoundCloud[] newArray(int size) {
			return new GBSoundCloud[size];
		}
	};

	public int getPlaybackCount() {
		return playbackCount;
	}

	/** @return the duration in milliseconds */
	public long getDuration() {
		return duration;
	}

	public String getCover300() {
		return cover300;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.SOUNDCLOUD;
	}
}
