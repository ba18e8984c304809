/*
 * Builds the video and page-info cells directly in a bare activity, sets them up through initUI
 * with fonts, sizes, colours and a separator style, fills them from JSON models through refresh,
 * and checks their text, loaded images and the activity that a tap starts. A local ContentServer,
 * started and stopped around each test, serves the images and pages under BASE. Robolectric
 * records started intents for the tests to read back, and for the page-info cell the package
 * manager shadow decides which link targets resolve.
 */
package com.obvizo.v2.views.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.server.ContentServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The facebook cells as a caller's list makes and fills them, and the links they open. */
@RunWith(RobolectricTestRunner.class)
public class FacebookCellsTest {

	/**
	 * Must match the port passed to ContentServer in start, since every image and page URL here is
	 * built on it.
	 */
	private static final String BASE = "http://127.0.0.1:8087";
	private ContentServer server;
	private Activity activity;

	@Before
	public void start() {
		server = new ContentServer(8087);
		server.start();
		// A plain Activity is enough to host a cell as its content view and to record the intents
		// that the cell starts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}


	@Test
	public void videoCellShowsTheVideoAndOpensItsUrlWhenTapped() throws Exception {
		FacebookListClassicVideoCell cell = new FacebookListClassicVideoCell(activity);
		activity.setContentView(cell);
		cell.initUI(activity, null, Typeface.DEFAULT, 16, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Typeface.DEFAULT, 14,
				Color.BLACK, Color.WHITE, Color.LTGRAY, SettingsConstants.SeparatorType.DOTTED, Color.GRAY, 20, false);
		// Ninety seconds in the past, in the model's date pattern, so the ago text cannot be
		// empty.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 90000));
		GBVideo video = new GBVideo(new JSONObject().put("type", "video").put("id", "7").put("author", "River Club").put("date", now)
				.put("content", "Boats at dawn").put("image", BASE + "/images/v7.png?w=200&h=100").put("videoUrl", BASE + "/videos/7"));
		cell.refresh(video, null, BASE + "/images/club.png");
		// Polls up to 100 rounds of 20 ms real sleep plus 20 ms of looper time, until the image
		// view holds a BitmapDrawable.
		for (int i = 0; i < 100 && !(cell.mImage.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A further 50 ms of looper time lets the updates posted after the image arrives run
		// before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("River Club", text(cell, R.id.facebook_video_author));
		assertTrue(video.getAgoString().length() > 0);
		assertEquals(video.getAgoString(), text(cell, R.id.facebook_video_ago));
		assertEquals("Boats at dawn", text(cell, R.id.facebook_video_content));
		assertEquals(200, ((BitmapDrawable) cell.mImage.getDrawable()).getBitmap().getWidth());
		// The measured width is about twice the height, within 2 px, which matches the 200 by 100
		// image.
		assertEquals(2 * cell.mImage.getMeasuredHeight(), cell.mImage.getMeasuredWidth(), 2);

		cell.mImage.performClick();
		// The tap starts an ACTION_VIEW intent on the video URL, read back from the activity's
		// shadow.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(BASE + "/videos/7", open.getDataString());
	}

	private FacebookListCoverPageInfosCell pageCell(String urlScheme) throws Exception {
		FacebookListCoverPageInfosCell cell = new FacebookListCoverPageInfosCell(activity);
		activity.setContentView(cell);
		cell.initUI(activity, null, Typeface.DEFAULT, 14, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Typeface.DEFAULT, 14,
				Color.BLACK, Color.WHITE, Color.LTGRAY, SettingsConstants.SeparatorType.PLAIN, Color.GRAY, false);
		cell.refresh(new GBFacebookPageinfo(new JSONObject().put("title", "River Club").put("content", "www.riverclub.example")
				.put("nbLikes", 1250).put("categories", "Sports, Boats").put("urlScheme", urlScheme)),
				BASE + "/images/club.png", BASE + "/images/cover.png?w=400&h=160");
		return cell;
	}

	private Intent tapLike(FacebookListCoverPageInfosCell cell) {
		cell.findViewById(R.id.facebook_pageinfos_like).performClick();
		// Returns null when the click started nothing, which the no-link case relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pageInfoCellShowsThePageAndItsLikeButtonOpensTheProfileInTheAppOrOnTheWeb() throws Exception {
		FacebookListCoverPageInfosCell cell = pageCell("fb://profile/4242");
		assertEquals("River Club", text(cell, R.id.facebook_pageinfos_author));
		assertEquals("www.riverclub.example", text(cell, R.id.facebook_pageinfos_link));
		assertEquals("1250", text(cell, R.id.facebook_pageinfos_nblikes));
		assertEquals("Sports, Boats", text(cell, R.id.facebook_pageinfos_categories));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.facebook_pageinfos_like).getVisibility());

		// no app answers fb:// links: the page opens on the web
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/4242"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, app("browser"));
		assertEquals("https://www.facebook.com/4242", tapLike(cell).getDataString());

		// with the Facebook app, the profile opens in it
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/4242")), app("facebook"));
		assertEquals("fb://profile/4242", tapLike(cell).getDataString());
	}

	private static ResolveInfo app(String name) {
		// Only the package and activity names are set, which is enough for the package manager
		// shadow to treat the intent as resolved.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = name;
		r.activityInfo.name = name + ".Main";
		return r;
	}

	@Test
	public void pageInfoCellOpensOtherLinksInTheBrowserActivityWhichLoadsIt_noLinkNoButton() throws Exception {
		Intent browse = tapLike(pageCell(BASE + "/pages/river"));
		assertEquals(CustomBrowserActivity.class.getName(), browse.getComponent().getClassName());
		CustomBrowserActivity browser = Robolectric.buildActivity(CustomBrowserActivity.class, browse).setup().get();
		// The browser's WebView is the first child of its content root; the WebView shadow reports
		// the last URL it was asked to load.
		assertEquals(BASE + "/pages/river", shadowOf((WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

		FacebookListCoverPageInfosCell none = pageCell("");
		assertEquals(View.GONE, none.findViewById(R.id.facebook_pageinfos_like).getVisibility());
		// With an empty link the button is gone, and clicking it starts no activity.
		assertNull(tapLike(none));
	}
}
