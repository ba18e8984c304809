/*
 * Tests the podcast detail screens that the launcher opens for sections 4, 5 and 6, against a
 * local ContentServer on port 8087. Setup registers a 60 s length with ShadowMediaPlayer for
 * podcast streams 301 to 304, so they can be prepared; teardown unpauses the choreographer, clears
 * any Facebook session and stops the server. The static helpers open a section through the
 * launcher grid, take a pager page's fragment, search the view tree for a typed view and read the
 * liked flags through reflection. await drives the looper until a condition holds. The tests cover
 * layout, both players, font size, favourites, sharing, likes, Pocket and internal links.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.Session;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.fragments.sound.SoundPodcastNewDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The podcast detail screens opened from the launcher, with the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

	/**
	 * Grid positions of the three podcast sections, one per toolbar template; the first test maps
	 * UP, SWIPE and ANDROID onto the up, swipe and android activity classes in that order.
	 */
	private static final int UP = 4, SWIPE = 5, ANDROID = 6;
	private ContentServer server;

	@Before
	public void start() {
		server = new ContentServer(8087);
		server.start();
		for (int i = 301; i <= 304; i++) {
			// The shadow player can prepare only a source with registered info; with 60000 ms, a
			// seek to half lands at 30000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8087/streams/podcast-" + i + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	@After
	public void stop() {
		// Undoes the pause that some tests set, whichever way they ended.
		ShadowChoreographer.setPaused(false);
		// The sign-in outlives the test; its token does not outlive the stand-in.
		if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
		server.stop();
	}

	/** Runs the main looper, a frame at a time, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 20 ms real sleep plus 20 ms of looper clock, so about 4 s of each
		// before the wait gives up.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The condition is checked once more, so a wait that timed out fails here.
		assertTrue(condition.getAsBoolean());
	}

	/** Picks the section in the launcher's grid and builds the screen it starts. */
	@SuppressWarnings("unchecked")
	static SoundPodcastNewDetailActivity open(int section) throws Exception {
		Activity launcher = Robolectric.setupActivity(SwipeActivity.class);
		GridView grid = (GridView) launcher.findViewById(R.id.home_grid);
		// No clicked view is passed; the section serves as both position and id.
		grid.performItemClick(null, section, section);
		// The launcher may start the screen only after background work, so the wait ends once the
		// start has been recorded, and only then is the intent taken.
		await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent i = shadowOf(launcher).getNextStartedActivity();
		// The class comes from the intent, so the same helper builds whichever template the
		// section names; the cast below fails for any other kind of activity.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		SoundPodcastNewDetailActivity a = (SoundPodcastNewDetailActivity) Robolectric.buildActivity(c, i).setup().get();
		// Runs the work posted while the screen was set up, such as creating the pager pages,
		// before the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static SoundPodcastNewDetailFragment page(SoundPodcastNewDetailActivity a, int position) {
		// get() on the entry at that pager position yields its fragment, which is cast to the
		// podcast page.
		Fragment f = a.mFragList.get(position).get();
		return (SoundPodcastNewDetailFragment) f;
	}

	/** The first view under root of that class whose test holds. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> c, java.util.function.Predicate<T> test) {
		// Depth first, the root before its children and children in order; null when nothing
		// matches.
		if (c.isInstance(root) && test.test((T) root)) return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), c, test);
			if (found != null) return found;
		}
		return null;
	}

	static CommonToolbarItem item(Activity a, CommonToolbarItem.Type type) {
		// Searches the whole window, so the item is found wherever the template puts its toolbar.
		return find(a.getWindow().getDecorView(), CommonToolbarItem.class, v -> v.getType() == type);
	}

	/** The screen's liked flags, filled once the Graph has answered after the login. */
	@SuppressWarnings("unchecked")
	static List<Boolean> likedFlags(SoundPodcastNewDetailActivity a) throws Exception {
		// The field is private, so it is read through reflection; the list returned is the one the
		// activity holds, so later checks see it fill.
		java.lang.reflect.Field f = SoundPodcastNewDetailActivity.class.getDeclaredField("mSoundsLikedByUser");
		f.setAccessible(true);
		return (List<Boolean>) f.get(a);
	}

	@Test
	public void eachTemplateShowsThePodcastWithItsPlayerAndToolbar() throws Exception {
		Class<?>[] screens = {SoundPodcastDetailToolbarUpActivity.class, SoundPodcastDetailToolbarSwipeActivity.class,
				SoundPodcastDetailToolbarAndroidActivity.class};
		// s runs from 4 to 6, and screens[s - UP] is the class expected for it.
		for (int s = UP; s <= ANDROID; s++) {
			SoundPodcastNewDetailActivity a = open(s);
			assertEquals(screens[s - UP], a.getClass());
			// Page 0 is the first episode, podcast 301.
			View page = page(a, 0).getView();
			assertEquals("Episode 1: Rivers of the city", ((TextView) page.findViewById(R.id.sound_title)).getText().toString());
			assertFalse(((TextView) page.findViewById(R.id.sound_date)).getText().toString().isEmpty());
			// Title and date stay clear of the equalizer bars above the player.
			assertTrue(page.findViewById(R.id.sound_date).getBottom() <= page.findViewById(R.id.llMainContainerEqualizator).getTop());
			// The thumbnail arrives from the server asynchronously, so the check waits for its
			// drawable.
			await(() -> ((ImageView) page.findViewById(R.id.sound_thumb)).getDrawable() != null);
			// The body reaches the WebView through loadDataWithBaseURL, so the last such call
			// holds the page's HTML.
			String html = shadowOf((WebView) page.findViewById(R.id.sound_webview)).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains("<h1>Episode 1: Rivers of the city</h1><p>In this episode we talk about rivers of the city.</p><p>A boat ticket costs $2.</p>"));
			assertFalse(html.contains("blabla"));
			assertNotNull(find(page, SoundPodcastNewPlayer.class, v -> true));
			assertNotNull(item(a, CommonToolbarItem.Type.POCKET));
		}
	}

	@Test
	public void overflowShowsTheSwipeMenuAndTogglesTheAndroidToolbar() throws Exception {
		SoundPodcastNewDetailActivity swipe = open(SWIPE);
		// The like item's grandparent is taken as the swipe menu; it stays hidden until the first
		// button in navbar_right is clicked.
		View menu = (View) item(swipe, CommonToolbarItem.Type.LIKE).getParent().getParent();
		assertFalse(menu.isShown());
		((ViewGroup) swipe.findViewById(R.id.navbar_right)).getChildAt(0).performClick();
		assertTrue(menu.isShown());

		SoundPodcastNewDetailActivity android = open(ANDROID);
		View toolbar = android.findViewById(R.id.toolbar_android);
		// The same overflow button toggles the android toolbar: the first click shows it, the
		// second sets it to GONE.
		View overflow = ((ViewGroup) android.findViewById(R.id.navbar_right)).getChildAt(0);
		overflow.performClick();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// The page's player scrolled away: the mini player shows below the toolbar, then below the navbar.
		SoundPodcastNewDetailFragment first = page(android, 0);
		// Scrolling one pixel past the bottom of the page's player takes that player out of view,
		// which brings up the mini player.
		first.onScroll(0, find(first.getView(), SoundPodcastNewPlayer.class, v -> true).getBottom() + 1);
		View mini = android.findViewById(R.id.sound_miniplayer);
		// The mini player is placed by layout, so the wait lasts until it shows, has a height and
		// its top meets the toolbar's bottom.
		await(() -> mini.isShown() && mini.getHeight() > 0 && mini.getTop() == toolbar.getBottom());
		overflow.performClick();
		assertEquals(View.GONE, toolbar.getVisibility());
		await(() -> mini.getTop() == android.findViewById(R.id.navbar).getBottom());
	}

	@Test
	public void pageAndMiniPlayersPlayPauseSeekAndStep() throws Exception {
		SoundPodcastNewDetailActivity a = open(UP);
		// Frames wait for the clock from here on: the equalizer's animation, once playing, chains for ever.
		ShadowChoreographer.setPaused(true);
		SoundManager sm = SoundManager.instance();
		SoundPodcastNewPlayer player = find(page(a, 0).getView(), SoundPodcastNewPlayer.class, v -> true);
		player.findViewById(R.id.player_play_btn).performClick();
		// Playback starts only once the stream is prepared; the path form of isPlaying checks that
		// podcast 301 is the stream playing.
		await(() -> sm.isPlaying("/streams/podcast-301.mp3"));
		SeekBar bar = (SeekBar) player.findViewById(R.id.player_seekbar);
		// setProgress alone is not taken as a drag, so onStopTrackingTouch is called by hand; with
		// 60000 ms, progress 50 must reach at least 30000 ms, which fits a bar of 100 steps.
		bar.setProgress(50);
		player.onStopTrackingTouch(bar);
		await(() -> sm.getCurrentPosition() >= 30000);
		// The same button now pauses.
		player.findViewById(R.id.player_play_btn).performClick();
		assertFalse(sm.isPlaying());

		// Forward moves to the next episode: podcast 302 plays and the pager shows page 1.
		player.findViewById(R.id.player_forward_btn).performClick();
		await(() -> sm.isPlaying("/streams/podcast-302.mp3"));
		assertEquals(1, a.mPager.getCurrentItem());

		SoundPodcastNewDetailFragment second = page(a, 1);
		// Scrolling page 1 past its player shows the mini player, which drives the same
		// SoundManager.
		second.onScroll(0, find(second.getView(), SoundPodcastNewPlayer.class, v -> true).getBottom() + 1);
		SoundPodcastMiniPlayer mini = (SoundPodcastMiniPlayer) a.findViewById(R.id.sound_miniplayer);
		assertTrue(mini.isShown());
		mini.findViewById(R.id.miniplayer_play_btn).performClick();
		assertFalse(sm.isPlaying());
		// Rewind goes back one page and plays podcast 301 again.
		mini.findViewById(R.id.miniplayer_rewind_btn).performClick();
		await(() -> sm.isPlaying("/streams/podcast-301.mp3"));
		assertEquals(0, a.mPager.getCurrentItem());
		SeekBar miniBar = (SeekBar) mini.findViewById(R.id.miniplayer_seekbar);
		// Progress 25 must land between 15000 and 30000 ms, below the earlier seek, so this seek
		// has to move backwards.
		miniBar.setProgress(25);
		mini.onStopTrackingTouch(miniBar);
		await(() -> sm.getCurrentPosition() >= 15000 && sm.getCurrentPosition() < 30000);
	}

	@Test
	public void fontStepsStopAt12And25() throws Exception {
		SoundPodcastNewDetailActivity a = open(UP);
		CommonToolbarItem minus = item(a, CommonToolbarItem.Type.FONT_MINUS), plus = item(a, CommonToolbarItem.Type.FONT_PLUS);
		// Two clicks down reach the lower bound of 12, which disables minus; five clicks up reach
		// the upper bound of 25, which disables plus and enables minus again.
		minus.performClick();
		minus.performClick();
		assertEquals(12, a.getmSoundTextSize());
		assertFalse(minus.isEnabled());
		for (int i = 0; i < 5; i++) plus.performClick();
		assertEquals(25, a.getmSoundTextSize());
		assertFalse(plus.isEnabled());
		assertTrue(minus.isEnabled());
		WebView web = (WebView) page(a, 0).getView().findViewById(R.id.sound_webview);
		// The new size reaches the loaded page through a javascript: URL, without reloading it.
		assertEquals("javascript:setFontSize(25);", shadowOf(web).getLastLoadedUrl());
		// Stopped and started again, the page is loaded at the new size.
		new Instrumentation().callActivityOnStop(a);
		new Instrumentation().callActivityOnStart(a);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size:25px"));
	}

	@Test
	public void favouriteIsKeptAndShareStartsSharing() throws Exception {
		SoundPodcastNewDetailActivity a = open(UP);
		item(a, CommonToolbarItem.Type.FAVORITE).performClick();
		// The favourite is held by DataManager, so a second screen opened for the same section
		// already shows the item selected, and a click there clears it.
		assertTrue(DataManager.instance().isFavorite(page(a, 0).getSound()));
		CommonToolbarItem favourite = item(open(UP), CommonToolbarItem.Type.FAVORITE);
		assertTrue(favourite.isSelected());
		favourite.performClick();
		assertFalse(favourite.isSelected());

		item(a, CommonToolbarItem.Type.SHARE).performClick();
		// The share click starts a chooser; its EXTRA_INTENT is the send intent, whose text is the
		// title, a newline and the podcast's URL.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Episode 1: Rivers of the city\nhttp://127.0.0.1:8087/podcasts/301", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void likeLogsInThenLikesAndUnlikesWithMessageAndCount() throws Exception {
		SoundPodcastNewDetailActivity a = open(ANDROID);
		CommonToolbarItem like = item(a, CommonToolbarItem.Type.LIKE);
		// The first click only logs in; after the login the liked flags are filled, one per
		// episode, four in all.
		like.performClick();
		List<Boolean> liked = likedFlags(a);
		await(() -> FacebookSharer.getInstance().isLoggedOnFacebook() && liked.size() == 4);

		// The second click likes, which selects the item and shows the success message in a
		// dialog.
		like.performClick();
		await(like::isSelected);
		assertEquals(Languages.getLikeSuccess(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Counts are fetched on request and read by position: episode 1 has one like after this
		// like.
		a.getNumberLikesForAllSounds();
		await(() -> a.getNbLikesItemWithITsPosition(0) == 1);
		// Episode 3 has no URL: its count is unknown, and episode 4 keeps its own.
		assertEquals(-1, a.getNbLikesItemWithITsPosition(2));
		assertEquals(0, a.getNbLikesItemWithITsPosition(3));

		// The third click unlikes, shows the unlike message, and the count of episode 1 falls back
		// to 0.
		like.performClick();
		await(() -> !like.isSelected());
		assertEquals(Languages.getUnlikeSuccess(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		a.getNumberLikesForAllSounds();
		await(() -> a.getNbLikesItemWithITsPosition(0) == 0);
	}

	@Test
	public void likeRefusedByTheGraphShowsTheFailureAndStaysUnliked() throws Exception {
		SoundPodcastNewDetailActivity a = open(UP);
		CommonToolbarItem like = item(a, CommonToolbarItem.Type.LIKE);
		like.performClick();
		List<Boolean> liked = likedFlags(a);
		// The login and the four flags must be in place before the like is attempted.
		await(() -> liked.size() == 4);
		// The same user likes the URL elsewhere, so the Graph refuses the second like.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8087/graph/me/og.likes?object="
				+ "http%3A%2F%2F127.0.0.1%3A8087%2Fpodcasts%2F301&access_token=" + Session.getActiveSession().getAccessToken()).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		like.performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(Languages.getLikeFailed(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(like.isSelected());
	}

	@Test
	public void pocketLogsInThenSavesTheUrl() throws Exception {
		SoundPodcastNewDetailActivity a = open(SWIPE);
		CommonToolbarItem pocket = item(a, CommonToolbarItem.Type.POCKET);
		// The first click logs in with Pocket, and the access token is kept in the GB_POCKET
		// preferences.
		pocket.performClick();
		await(() -> PocketSharer.getInstance().isLoggedWithPocket());
		String token = a.getSharedPreferences("GB_POCKET", 0).getString("accessToken", null);
		// The success toast names the user, built as "reader" followed by the part of the token
		// after "pocket-token-".
		String login = a.getString(R.string.pocket_login_success, "reader" + token.substring("pocket-token-".length()));
		await(() -> login.equals(ShadowToast.getTextOfLatestToast()));
		pocket.performClick();
		await(() -> "Saved to Pocket".equals(ShadowToast.getTextOfLatestToast()));
		// The server's saved list for this token is read back to confirm that the podcast's URL
		// was saved.
		try (InputStream in = new URL("http://127.0.0.1:8087/pocket/v3/get?consumer_key=k&access_token=" + token).openStream()) {
			assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"given_url\":\"http://127.0.0.1:8087/podcasts/301\""));
		}
	}

	@Test
	public void internalLinkOpensTheLinkedItem() throws Exception {
		SoundPodcastNewDetailActivity a = open(SWIPE);
		WebView web = (WebView) page(a, 0).getView().findViewById(R.id.sound_webview);
		// The client returns true to handle the link itself, and the screen then starts a detail
		// screen of the same swipe template for podcast 302.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8087/podcasts/302"));
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SoundPodcastDetailToolbarSwipeActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Episode 2: Markets at dawn", ((GBSound) detail.getParcelableArrayListExtra("items").get(0)).getTitle());
	}
}
