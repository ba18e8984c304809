/*
 * Holds one picture's id and URL and carries them across a Parcel, where the parcel constructor
 * reads the two strings in the order writeToParcel writes them.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of an item: its id and URL, either of which may be null.
 */
public class GBItemPhoto implements Parcelable {

	private String id;
	private String url;

	public GBItemPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * Must read id then url as written below; swapped reads would exchange the two after a round
	 * trip.
	 */
	private GBItemPhoto(Parcel in) {
		this.id = in.readString();
		this.url = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<GBItemPhoto> CREATOR = new Parcelable.Creator<GBItemPhoto>() {
		@Override
		public GBItemPhoto createFromParcel(Parcel in) {
			return new GBItemPhoto(in);
		}

		@Override
		public GBItemPhoto[] newArray(int size) {
			return new GBItemPhoto[size];
		}
	};
}
