/*
 * Checks the model classes built from JSON. Each one is written to a Parcel and read back through
 * its CREATOR, and the getters must still give every field. It also checks the date text that
 * GBSound derives from its date string, both relative ("ago") and formatted, and how tags in
 * templates are replaced. SOUND is the base JSON, and the helpers and tests vary it by plain
 * string replacement.
 */
package com.obvizo.v2.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parcel round trips of the models, and the date strings GBItem builds. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * Single-quoted JSON, which org.json accepts. Tests edit it by exact substring, such as the
	 * date, "'length':61", "'title':'T'," and "'author':'Ann',", so changing this text changes
	 * what those replacements match.
	 */
	private static final String SOUND = "{'id':'7','type':'sound','subtype':'podcast','title':'T','url':'http://x/7',"
			+ "'categories':['a','b'],'date':'2024-03-05 10:20:30','author':'Ann','commentsEnabled':true,"
			+ "'commentsUrl':'/c/7','commentsPostUrl':'/p/7','content':'<p>Hi</p>','downloadUrl':'/d/7','length':61,"
			+ "'nbFavoritings':4,'nbcomments':2,'purchaseUrl':'/buy','streamUrl':'/s.mp3','summary':'S',"
			+ "'thumbnail':'/t.png','smallThumbnail':'/st.png','largeThumbnail':'/lt.png'}";

	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T roundTrip(T item, Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		item.writeToParcel(p, 0);
		// Rewinding to position 0 is needed before reading; otherwise the creator would start at
		// the end of the written data.
		p.setDataPosition(0);
		return creator.createFromParcel(p);
	}

	/** The parcel of an item: equal parcels mean equal fields, the images too. */
	private static String bytes(Parcelable item) {
		Parcel p = Parcel.obtain();
		item.writeToParcel(p, 0);
		// marshall gives the raw parcel bytes, and Arrays.toString turns them into a string that
		// assertEquals can compare.
		return java.util.Arrays.toString(p.marshall());
	}

	private static GBSound sound(String date) throws Exception {
		return new GBSound(new JSONObject(SOUND.replace("2024-03-05 10:20:30", date)));
	}

	private static String ago(long seconds) throws Exception {
		// Uses the same pattern as SOUND's date and the default locale. The moment is seconds
		// before now, so ago(90) gives a date 90000 ms in the past and a negative value gives a
		// future date.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - seconds * 1000));
		return sound(date).getAgoString();
	}

	@Test
	public void parcelRoundTripsKeepEveryField() throws Exception {
		GBSound s = roundTrip(new GBSound(new JSONObject(SOUND)), GBSound.CREATOR);
		// The id is the type followed by the unformatted id, so "7" gives "sound7"; categories[1]
		// is "b".
		assertEquals("sound7 7 sound T http://x/7 b 2024-03-05 10:20:30 Ann podcast", s.getId() + " " + s.getUnformattedId()
				+ " " + s.getType() + " " + s.getTitle() + " " + s.getUrl() + " " + s.getCategories()[1] + " "
				+ s.getDate() + " " + s.getAuthor() + " " + s.getSubtype());
		// The trailing 0 is the image count, since the sound JSON has no images.
		assertEquals("true /c/7 <p>Hi</p> /d/7 61 4 2 /buy /s.mp3 S /t.png /st.png /lt.png 0", s.isCommentsEnabled() + " "
				+ s.getCommentsUrl() + " " + s.getContent() + " " + s.getDownloadUrl() + " " + s.getLength() + " "
				+ s.getNbFavoritings() + " " + s.getNbcomments() + " " + s.getPurchaseUrl() + " " + s.getStreamUrl() + " "
				+ s.getSummary() + " " + s.getThumbnail() + " " + s.getSmallThumbnail() + " " + s.getLargeThumbnail()
				+ " " + s.getImages().size());

		// The content has accented letters, so the round trip must keep non-ASCII text intact.
		GBMaps m = roundTrip(new GBMaps(new JSONObject("{'id':'3','type':'maps','title':'Cafe','address':'1 Rue',"
				+ "'phoneNumber':'0102','longitude':2.35,'latitude':48.85,'content':'Good été','thumbnail':'/m.png',"
				+ "'categoryLabel':'Food','categoryImageUrl':'/f.png','subtitle':'Sub','images':[{'id':'i1','url':'/i1.png'}]}")),
				GBMaps.CREATOR);
		assertEquals("maps3 Cafe 1 Rue 0102 2.35 48.85 Good été /m.png Food /f.png Sub", m.getId() + " "
				+ m.getTitle() + " " + m.getAddress() + " " + m.getPhoneNumber() + " " + m.getLongitude() + " "
				+ m.getLatitude() + " " + m.getContent() + " " + m.getThumbnail() + " " + m.getCategoryLabel() + " "
				+ m.getCategoryImage() + " " + m.getSubtitle());
		assertEquals(bytes(m), bytes(roundTrip(m, GBMaps.CREATOR)));
		// The parcel holds no file descriptors, so the model can travel as an Intent extra.
		assertFalse(new Intent().putExtra("item", (Parcelable) m).hasFileDescriptors());

		// The length field is replaced with the fields that only GBSoundCloud reads.
		GBSoundCloud sc = roundTrip(new GBSoundCloud(new JSONObject(SOUND.replace("'length':61",
				"'playbackCount':12,'duration':185000,'cover300':'/c300.png'"))), GBSoundCloud.CREATOR);
		assertEquals("12 185000 /c300.png /s.mp3", sc.getPlaybackCount() + " " + sc.getDuration() + " "
				+ sc.getCover300() + " " + sc.getStreamUrl());

		GBPhoto ph = roundTrip(new GBPhoto(new JSONObject("{'id':'5','type':'photo','title':'P','content':'Txt',"
				+ "'photo':{'id':'a','url':'/a.png'},'commentsEnabled':true,'nbcomments':3,'commentsUrl':'/comments/photo5',"
				+ "'commentsPostUrl':'/post'}")), GBPhoto.CREATOR);
		assertEquals("photo5 Txt /a.png true 3 /comments/photo5 /post", ph.getId() + " " + ph.getContent() + " "
				+ ph.getUrlPhoto() + " " + ph.isCommentsEnabled() + " " + ph.getNbComments() + " " + ph.getCommentsUrl()
				+ " " + ph.getCommentsPostUrl());
		// The JSON has no original image, so the getter yields null.
		assertNull(ph.getOriginalImage());
	}

	@Test
	public void agoStringFollowsTheBands() throws Exception {
		// An hour in the future falls in the "now" band. The other bands work as follows: 7300 s
		// is just over two hours; 100000 s is about 27.8 h, giving "yesterday"; 3000000 s is about
		// 34.7 days, giving one month; 8100000 s is 93.75 days, giving three months.
		assertEquals("now", ago(-3600));
		assertEquals("a few seconds ago", ago(30));
		assertEquals("1 minute ago", ago(90));
		assertEquals("5 minutes ago", ago(300));
		assertEquals("2 hours ago", ago(7300));
		assertEquals("yesterday", ago(100000));
		// 259200 s is three days, which shows as the weekday name of that moment in the default
		// locale.
		assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 259200000L)),
				ago(259200));
		assertEquals("10 days ago", ago(864000));
		assertEquals("1 month ago", ago(3000000));
		assertEquals("3 months ago", ago(8100000));
		assertEquals("1 year ago", ago(40000000));
		assertEquals("2 years ago", ago(70000000));
		// An unparsable date gives an empty string rather than an exception.
		assertEquals("", sound("not a date").getAgoString());
	}

	@Test
	public void formattedDatesAndTags() throws Exception {
		GBSound s = sound("2024-03-05 10:20:30");
		// The date is shown as day/month/year with zero padding.
		assertEquals("05/03/2024", s.getFormattedDate());
		assertEquals("Posted on 05/03/2024", s.getPostedOnString());
		// A date with month 13 and no time part cannot be parsed, so the formatted text is empty.
		assertEquals("", sound("2024-13-45").getFormattedDate());
		assertEquals("T 05/03/2024 10:20 by Ann <p>Hi</p> http://x/7",
				s.replaceTagsInString("[TITLE] [DAY]/[MONTH]/[YEAR] [HOUR]:[MINUTE] by [AUTHOR] [CONTENT] [URL_ITEM]"));
		// When title and author are missing from the JSON, their tags become empty, leaving only
		// the literal " by ".
		assertEquals(" by ", new GBSound(new JSONObject(SOUND.replace("'title':'T',", "").replace("'author':'Ann',", "")))
				.replaceTagsInString("[TITLE] by [AUTHOR]"));
		// The author value holds a "$", which java.util.regex replacement strings would treat as a
		// group reference; it must come out literally. [AUTEUR] is filled with the author as well.
		assertEquals("T by $5 Club", new GBSound(new JSONObject(SOUND.replace("Ann", "$5 Club"))).replaceTagsInString("[TITLE] by [AUTEUR]"));
	}
}
