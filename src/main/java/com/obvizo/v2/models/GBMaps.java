/*
 * Map location item. Beyond the base GBItem fields it holds an address, a phone number, float
 * coordinates, content text, a thumbnail, a category label and image URL, a subtitle and a list of
 * GBItemPhoto images. It is built from JSON by letting GBItem parse the shared keys and then
 * reading its own. It can also be rebuilt from a Parcel, where its fields follow the base ones in
 * the same order writeToParcel emits them. getItemType always reports MAPS.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBMaps extends GBItem {
	private static final long serialVersionUID = -8623541988183917309L;

	public static final String MAP_ADDRESS = "address";
	public static final String MAP_PHONENUMBER = "phoneNumber";
	public static final String MAP_LONGITUDE = "longitude";
	public static final String MAP_LATITUDE = "latitude";
	public static final String MAP_CONTENT = "content";
	public static final String MAP_THUMBNAIL = "thumbnail";
	public static final String MAP_CATEGORYLABEL = "categoryLabel";
	public static final String MAP_CATEGORYIMAGE = "categoryImageUrl";
	public static final String MAP_SUBTITLE = "subtitle";
	public static final String MAP_IMAGES = "images";

	private String address;
	private String phoneNumber;
	private float longitude;
	private float latitude;
	private String content;
	private String thumbnail;
	private String categoryLabel;
	private String categoryImageUrl;
	private String subtitle;
	private List<GBItemPhoto> images;

	/**
	 * Used only by CREATOR; the fields are filled by the overridden getFromParcel that the GBItem
	 * constructor calls.
	 */
	private GBMaps(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		this.address = in.readString();
		this.phoneNumber = in.readString();
		this.longitude = in.readFloat();
		this.latitude = in.readFloat();
		// content travels as a length-prefixed byte array in the platform default charset. A null
		// content is written as zero bytes, so it comes back as "" rather than null.
		int size = in.readInt();
		byte[] b = new byte[size];
		in.readByteArray(b);
		this.content = new String(b);
		this.thumbnail = in.readString();
		this.categoryLabel = in.readString();
		this.categoryImageUrl = in.readString();
		this.subtitle = in.readString();
		this.images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		// writeTypedList of a null list stores a -1 count, for which createTypedArrayList returns
		// null; an empty list is substituted.
		if(this.images == null){
			this.images = new ArrayList<GBItemPhoto>();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
		dest.writeString(phoneNumber);
		dest.writeFloat(longitude);
		dest.writeFloat(latitude);
		byte[] b = (content == null) ? new byte[0] : content.getBytes();
		dest.writeInt(b.length);
		dest.writeByteArray(b);
		dest.writeString(thumbnail);
		dest.writeString(categoryLabel);
		dest.writeString(categoryImageUrl);
		dest.writeString(subtitle);
		dest.writeTypedList(images);
	}

	public static final Parcelable.Creator<GBMaps> CREATOR = new Parcelable.Creator<GBMaps>() {
		@Override
		public GBMaps createFromParcel(Parcel in) {
			return new GBMaps(in);
		}

		@Override
		public GBMaps[] newArray(int size) {
			return new GBMaps[size];
		}
	};

	public GBMaps(JSONObject o) {
		super(o);

		this.address = o.optString(MAP_ADDRESS, null);
		this.phoneNumber = o.optString(MAP_PHONENUMBER, null);
		// optDouble returns NaN for a missing or non-numeric value, so absent coordinates become
		// Float.NaN, not 0.
		this.longitude = (float) o.optDouble(MAP_LONGITUDE);
		this.latitude = (float) o.optDouble(MAP_LATITUDE);
		this.content = o.optString(MAP_CONTENT, null);
		this.thumbnail = o.optString(MAP_THUMBNAIL, null);
		this.categoryLabel = o.optString(MAP_CATEGORYLABEL, null);
		this.categoryImageUrl = o.optString(MAP_CATEGORYIMAGE, null);
		this.subtitle = o.optString(MAP_SUBTITLE, null);
		this.images = new ArrayList<GBItemPhoto>();
		JSONArray imgs = o.optJSONArray(MAP_IMAGES);
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.optJSONObject(i);
				// Entries that are not objects are skipped, but a photo's id or url may still be
				// null.
				if (img != null) {
					String url = img.optString("url", null);
					String id = img.optString("id", null);
					images.add(new GBItemPhoto(id, url));
				}
			}
		}
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.MAPS;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPhoneNumberUrl() {
		StringBuffer phoneNumberUrl  = new StringBuffer("tel:");
		// Every non-digit is removed, so "+1 (555) 010-99" becomes "tel:155501099", which drops
		// the plus sign. phoneNumber must be non-null, and it is null when the key was absent.
		phoneNumberUrl.append(phoneNumber.replaceAll("\\D",""));
		
		return phoneNumberUrl.toString();
	}
	
	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public String getCategoryImage() {
		return categoryImageUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
