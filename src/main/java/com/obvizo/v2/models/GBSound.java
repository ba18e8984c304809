/*
 * Audio item. Beyond the base GBItem fields it carries comment settings and URLs, content text,
 * download, stream and purchase URLs, a length, favorite and comment counters, a summary, three
 * thumbnail URLs and a GBItemPhoto list. The JSON constructor reads its keys after GBItem has
 * parsed the shared ones. The Parcel path writes and reads them after the base fields, in one
 * matching order. replaceTagsInString fills [CONTENT] and [URL_ITEM] before the base tags, while
 * formatSubtitle picks a per-section format and applies only the base tags.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GBSound extends GBItem {

	private static final long serialVersionUID = 63160726530977009L;
	private static final String TAG = GBSound.class.getSimpleName();

	private boolean commentsEnabled;
	public static final String SOUND_COMMENTSENABLED = "commentsEnabled";
		
	private String commentsUrl;
	public static final String SOUND_COMMENTSURL = "commentsUrl";
	private String commentsPostUrl;
	public static final String SOUND_COMMENTSPOSTURL = "commentsPostUrl";
	private String content;
	public static final String SOUND_CONTENT = "content";
	private String downloadUrl;
	public static final String SOUND_DOWNLOADURL = "downloadUrl";
	private int length;
	public static final String SOUND_LENGTH = "length";
	private int nbFavoritings;
	public static final String SOUND_NBFAVORITINGS = "nbFavoritings";
	private int nbcomments;
	public static final String SOUND_NBCOMMENTS = "nbcomments";
	private String purchaseUrl;
	public static final String SOUND_PURCHASEURL = "purchaseUrl";
	private String streamUrl;
	public static final String SOUND_STREAMURL = "streamUrl";
	private String summary;
	public static final String SOUND_SUMMARY = "summary";
	private String thumbnail;
	public static final String SOUND_THUMBNAIL = "thumbnail";
	private String smallThumbnail;
	public static final String SOUND_SMALLTHUMBNAIL = "smallThumbnail";
	private String largeThumbnail;
	public static final String SOUND_LARGETHUMBNAIL = "largeThumbnail";
	/**
	 * Never assigned by the JSON constructor, so it stays null until the item has passed through a
	 * Parcel, where a null list is read back as empty.
	 */
	private List<GBItemPhoto> images;

	public GBSound(JSONObject o) {
		super(o);

		this.commentsEnabled = o.optBoolean(SOUND_COMMENTSENABLED);
		this.commentsUrl = o.optString(SOUND_COMMENTSURL, null);
		this.commentsPostUrl = o.optString(SOUND_COMMENTSPOSTURL, null);
		// content defaults to "", unlike the other strings, so writeToParcel's getBytes and the
		// quoteReplacement in replaceTagsInString never receive null.
		this.content = o.optString(SOUND_CONTENT, "");
		this.downloadUrl = o.optString(SOUND_DOWNLOADURL, null);
		// optInt yields 0 for a missing or non-numeric value, just as optBoolean yields false for
		// commentsEnabled.
		this.length = o.optInt(SOUND_LENGTH);
		this.nbFavoritings = o.optInt(SOUND_NBFAVORITINGS);
		this.nbcomments = o.optInt(SOUND_NBCOMMENTS);
		this.purchaseUrl = o.optString(SOUND_PURCHASEURL, null);
		this.streamUrl = o.optString(SOUND_STREAMURL, null);
		this.summary = o.optString(SOUND_SUMMARY, null);
		this.thumbnail = o.optString(SOUND_THUMBNAIL, null);
		this.smallThumbnail = o.optString(SOUND_SMALLTHUMBNAIL, null);
		this.largeThumbnail = o.optString(SOUND_LARGETHUMBNAIL, null);
	}

	protected GBSound(Parcel in) {
		super(in);
	}

    @Override
	public void getFromParcel(Parcel in) {
    	super.getFromParcel(in);
        // The boolean is stored as one byte, 1 for true and 0 for false, matching writeToParcel.
        this.commentsEnabled = (in.readByte() == 1);
        this.commentsUrl = in.readString();
        this.commentsPostUrl = in.readString();
		// content uses a length prefix and raw bytes in the platform default charset instead of
		// writeString. The size read must match the count written just before the bytes.
		int size = in.readInt();
		byte[] b = new byte[size];
		in.readByteArray(b);
		this.content = new String(b);
        this.downloadUrl = in.readString();
        this.length = in.readInt();
        this.nbFavoritings = in.readInt();
        this.nbcomments = in.readInt();
        this.purchaseUrl = in.readString();
        this.streamUrl = in.readString();
        this.summary = in.readString();
        this.thumbnail = in.readString();
        this.smallThumbnail = in.readString();
        this.largeThumbnail = in.readString();
        this.images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		if(this.images == null){
			this.images = new ArrayList<GBItemPhoto>();
		}
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (this.commentsEnabled ? 1 : 0));
		dest.writeString(this.commentsUrl);
		dest.writeString(this.commentsPostUrl);
		// content must be non-null here, and both constructors leave it non-null.
		byte[] b = content.getBytes();
		dest.writeInt(b.length);
		dest.writeByteArray(b);
		dest.writeString(this.downloadUrl);
		dest.writeInt(this.length);
		dest.writeInt(this.nbFavoritings);
		dest.writeInt(this.nbcomments);
		dest.writeString(this.purchaseUrl);
		dest.writeString(this.streamUrl);
		dest.writeString(this.summary);
		dest.writeString(this.thumbnail);
		dest.writeString(this.smallThumbnail);
		dest.writeString(this.largeThumbnail);
		dest.writeTypedList(images);
	}

	
	public static final Parcelable.Creator<GBSound> CREATOR = new Parcelable.Creator<GBSound>() {
        @Override
        public GBSound createFromParcel(Parcel in) {
            return new GBSound(in);
        }

        @Override
        public GBSound[] newArray(int size) {
            return new GBSound[size];
        }
    };

	public String formatSubtitle(int sectionPosition) {
		// A section-specific format from Settings wins, and the localized sound subtitle is the
		// fallback when that format is null.
		String format = Settings.getGbsettingsSectionsInfoscontenttype(sectionPosition);
		if(format == null){
			format = Languages.getSoundSubtitle();
		}
		
		// Calls the GBItem version directly, so [CONTENT] and [URL_ITEM] stay unreplaced in the
		// subtitle.
		return super.replaceTagsInString(format);
	}

	@Override
	public String replaceTagsInString(String text) {
		// Content is inserted before the base tags are handled, so tags written inside the
		// content, such as [TITLE], are also replaced by the GBItem pass.
		String result = text.replaceAll(
				Pattern.quote("[CONTENT]"), Matcher.quoteReplacement(getContent())).replace(
				"[URL_ITEM]", getUrl());

		return super.replaceTagsInString(result);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getContent() {
		return content;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getLength() {
		return length;
	}

	public int getNbFavoritings() {
		return nbFavoritings;
	}

	public int getNbcomments() {
		return nbcomments;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	
	public String getLargeThumbnail() {
		return largeThumbnail;
	}

	public String getSmallThumbnail() {
		return smallThumbnail;
	}

	public List<GBItemPhoto> getImages() {
		return images;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.SOUND;
	}
}
