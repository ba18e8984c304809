/*
 * Builds a photo item from its JSON: text, picture and original picture as GBItemPhoto objects,
 * and its comment settings. It also travels across a Parcel: the parcel constructor only calls the
 * superclass, and getFromParcel reads these fields back after the GBItem part, in the order
 * writeToParcel writes them. getUrlPhoto reaches through the picture object to its URL.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A photo of a photos section: its picture, the original picture when there is one, a text and
 * its comments.
 */
public class GBPhoto extends GBItem {
	private static final long serialVersionUID = 2395437761046519818L;

	public static final String PHOTO_CONTENT = "content";
	public static final String PHOTO_PHOTO = "photo";
	public static final String PHOTO_ORIGINAL = "original";
	public static final String PHOTO_COMMENTSENABLED = "commentsEnabled";
	public static final String PHOTO_NBCOMMENTS = "nbcomments";
	public static final String PHOTO_COMMENTSURL = "commentsUrl";
	public static final String PHOTO_COMMENTSPOSTURL = "commentsPostUrl";

	private String content;
	private GBItemPhoto photoImage;
	private GBItemPhoto originalImage;
	private boolean commentsEnabled;
	private int nbComments;
	private String commentsUrl;
	private String commentsPostUrl;

	public GBPhoto(JSONObject o) {
		super(o);
		this.content = o.optString(PHOTO_CONTENT, null);
		// A missing or non-object "photo" value gives a null picture, so getUrlPhoto then returns
		// null.
		this.photoImage = photo(o.optJSONObject(PHOTO_PHOTO));
		this.originalImage = photo(o.optJSONObject(PHOTO_ORIGINAL));
		// A missing key gives false for commentsEnabled and 0 for nbComments.
		this.commentsEnabled = o.optBoolean(PHOTO_COMMENTSENABLED);
		this.nbComments = o.optInt(PHOTO_NBCOMMENTS);
		this.commentsUrl = o.optString(PHOTO_COMMENTSURL, null);
		this.commentsPostUrl = o.optString(PHOTO_COMMENTSPOSTURL, null);
	}

	private static GBItemPhoto photo(JSONObject p) {
		// Inside a picture object, a missing "id" or "url" leaves that value null.
		return (p == null) ? null : new GBItemPhoto(p.optString("id", null), p.optString("url", null));
	}

	private GBPhoto(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		this.content = in.readString();
		// A null picture written by writeParcelable comes back null here.
		this.photoImage = in.readParcelable(GBItemPhoto.class.getClassLoader());
		this.originalImage = in.readParcelable(GBItemPhoto.class.getClassLoader());
		// The boolean travels as one byte, 1 for true and 0 for false, as writeByte below sends
		// it.
		this.commentsEnabled = (in.readByte() == 1);
		this.nbComments = in.readInt();
		this.commentsUrl = in.readString();
		this.commentsPostUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
		dest.writeParcelable(photoImage, flags);
		dest.writeParcelable(originalImage, flags);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeInt(nbComments);
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GBPhoto> CREATOR = new Parcelable.Creator<GBPhoto>() {
		@Override
		public GBPhoto createFromParcel(Parcel in) {
			return new GBPhoto(in);
		}

		@Override
		public GBPhoto[] newArray(int size) {
			return new GBPhoto[size];
		}
	};

	public String getContent() {
		return content;
	}

	public GBItemPhoto getPhotoImage() {
		return photoImage;
	}

	public GBItemPhoto getOriginalImage() {
		return originalImage;
	}

	/** @return the URL of the photo's picture */
	public String getUrlPhoto() {
		// Null when the JSON had no picture object.
		return (photoImage == null) ? null : photoImage.getUrl();
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public int getNbComments() {
		return nbComments;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.PHOTO;
	}
}
