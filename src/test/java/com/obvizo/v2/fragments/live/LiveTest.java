/*
 * Opens the live radio screen (grid position 2) and the live plus screen (position 3) of
 * SwipeActivity against a ContentServer on port 8087, and also tests LiveplusInfosCellAdapter on
 * its own. Before each test, reflection resets the SoundManager singleton and then the launcher
 * activity is built. open clicks a grid cell and returns the view of the fragment in
 * swipe_content. await polls a condition while it runs the main looper, stream registers media
 * info so ShadowMediaPlayer can prepare a URL, and started pops the next activity the launcher
 * started. Tests stop and restart the server to switch a live off and on.
 */
package com.obvizo.v2.fragments.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.LiveplusInfosCellAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.SCProgressCircle;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The live radio and live plus sections, opened from the launcher with the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private ContentServer server;
	private ActivityController<SwipeActivity> launcher;

	@Before
	public void start() throws Exception {
		server = new ContentServer(8087);
		server.start();
		// Clears the private static sInstance so that SoundManager.instance() builds a fresh
		// manager. Otherwise a player left playing by an earlier test would skew the isPlaying
		// checks.
		Field player = SoundManager.class.getDeclaredField("sInstance");
		player.setAccessible(true);
		player.set(null, null);
		launcher = Robolectric.buildActivity(SwipeActivity.class).setup();
	}

	@After
	public void stop() {
		// The null check is needed because the live plus refresh test stops the server itself and
		// then nulls this field.
		if (server != null) server.stop();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 300 times at 20 ms, about 6 s. The final assertTrue then turns a timeout
		// into a test failure.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static void stream(String path) {
		// ShadowMediaPlayer cannot prepare a URL without registered media info. Here 3600000 ms
		// declares an hour-long stream and 0 a preparation with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8087" + path), new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	private View open(int section) {
		GridView grid = (GridView) launcher.get().findViewById(R.id.home_grid);
		// The view argument is null, so the click goes by position, and the section number is also
		// passed as the item id.
		grid.performItemClick(null, section, section);
		return launcher.get().getSupportFragmentManager().findFragmentById(R.id.swipe_content).getView();
	}

	private Intent started() {
		// Each call consumes one started intent and returns null when none is left.
		return shadowOf(launcher.get()).getNextStartedActivity();
	}

	@Test
	public void liveRadioPlaysAndPausesItsStream() throws Exception {
		final View v = open(2);
		assertEquals("Obvizo radio, live", ((TextView) v.findViewById(R.id.live_title)).getText().toString());
		final View button = v.findViewById(R.id.live_player_play_button);
		// The play button becomes enabled only once the screen is ready to play, so the test waits
		// for it before clicking.
		await(() -> button.isEnabled());
		assertEquals(View.VISIBLE, v.findViewById(R.id.live_player).getVisibility());
		SCProgressCircle circle = (SCProgressCircle) v.findViewById(R.id.live_progress_circle);
		View loading = v.findViewById(R.id.live_player_loading_indicator);

		stream("/streams/radio.mp3");
		button.performClick();
		// Right after the click, the button is disabled and the loading indicator shows while the
		// player prepares. Selected then marks the playing state.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, loading.getVisibility());
		await(() -> button.isSelected());
		assertTrue(SoundManager.instance().isPlaying());
		assertTrue(circle.isSpinning());
		assertEquals(View.INVISIBLE, loading.getVisibility());

		// The second click pauses at once, so no wait is needed before these checks.
		button.performClick();
		assertFalse(SoundManager.instance().isPlaying());
		assertFalse(button.isSelected() || circle.isSpinning());
		assertTrue(button.isEnabled());
	}

	@Test
	public void liveRadioOffShowsItsDescriptionWithImagesFadedIn() throws Exception {
		final View v = open(2);
		final View button = v.findViewById(R.id.live_player_play_button);
		await(() -> button.isEnabled());
		// The stream does not answer the player: the live is off.
		button.performClick();
		// No media info was registered for the stream. A single idle runs the failure handling
		// that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, v.findViewById(R.id.live_player).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.live_off_image).getVisibility());
		final View description = v.findViewById(R.id.live_off_description);
		assertEquals(View.VISIBLE, description.getVisibility());
		// The description is an HTML page loaded with a base URL. It holds the off-air text and a
		// fadeIn script.
		String page = shadowOf((android.webkit.WebView) description).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("The radio is off air") && page.contains("function fadeIn"));
		await(() -> String.valueOf(shadowOf((android.webkit.WebView) description).getLastLoadedUrl()).startsWith("javascript:fadeIn('"));
		// The screen calls fadeIn through a javascript: URL with an element id between single
		// quotes. Splitting on the quote extracts that id, which must match an element of the
		// page.
		String id = shadowOf((android.webkit.WebView) description).getLastLoadedUrl().split("'")[1];
		assertTrue(page.contains("id=\"" + id + "\""));
	}

	@Test
	public void liveIsOffWhileItsStreamDoesNotAnswerAndOnOnceItDoes() throws Exception {
		// The server is stopped before the screen opens, so the stream check fails and the off
		// view shows first.
		server.stop();
		final View v = open(2);
		await(() -> v.findViewById(R.id.live_off_description).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.live_player).getVisibility());
		server.start();
		// Pausing and resuming makes the fragment check the stream again, and now that the server
		// answers, the player view returns.
		launcher.pause().resume();
		await(() -> v.findViewById(R.id.live_player).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.live_off_description).getVisibility());
	}

	@Test
	public void livePlusShowsTracksRefreshesSetsVolumeSharesAndBuys() throws Exception {
		final View v = open(3);
		final TextView title = (TextView) v.findViewById(R.id.liveplus_cell_title);
		await(() -> "Paper boats".equals(title.getText().toString()));
		assertEquals("Nina Blue", ((TextView) v.findViewById(R.id.liveplus_cell_author)).getText().toString());
		ViewPager pager = (ViewPager) v.findViewById(R.id.liveplus_viewpager);
		// The list holds five tracks, and the pager sits on the last one, index 4.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, pager.getCurrentItem());

		((SeekBar) v.findViewById(R.id.liveplus_volume_bar)).setProgress(3);
		AudioManager audio = (AudioManager) launcher.get().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		v.findViewById(R.id.liveplus_cell_share).performClick();
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the author and title followed by a newline and the track URL. Buy
		// opens the purchase URL as the intent's data.
		assertEquals("Nina Blue Paper boats\nhttp://127.0.0.1:8087/liveplus/501", share.getStringExtra(Intent.EXTRA_TEXT));
		v.findViewById(R.id.liveplus_cell_buy).performClick();
		assertEquals("http://127.0.0.1:8087/buy/501", started().getDataString());

		// The list is asked again 30 s after the last answer.
		server.stop();
		// Nulled so that the After method does not stop the server a second time.
		server = null;
		// At 29 s of simulated time the old title is still there. The extra second reaches the 30
		// s refresh, which now fails and shows No Tracks list.
		shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
		assertEquals("Paper boats", title.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		await(() -> "No Tracks list".equals(title.getText().toString()));
	}

	@Test
	public void livePlusFromAPropertiesFilePlaysAndComesBackAfterRecreation() throws Exception {
		Properties p = new Properties();
		// The fragment takes its content URL, stream URL, item count, title, title colour and the
		// file name it records while playing from these properties.
		p.load(new StringReader("contentUrl=http://127.0.0.1:8087/apps/getLastItems/liveplus\nstreamUrl=/streams/liveplus.mp3\n"
				+ "nbItems=3\nliveTitle=Plugin live\nparamsFilename=liveplus.properties\ntitleColor=#FF0000\n"));
		launcher.get().getSupportFragmentManager().beginTransaction()
				.replace(R.id.swipe_content, new LivePlusRadioNewClassic(3, p)).commit();
		launcher.get().getSupportFragmentManager().executePendingTransactions();
		final View v = launcher.get().getSupportFragmentManager().findFragmentById(R.id.swipe_content).getView();
		TextView liveTitle = (TextView) v.findViewById(R.id.live_title);
		assertEquals("Plugin live", liveTitle.getText().toString());
		// The titleColor #FF0000 parses to Color.RED.
		assertEquals(Color.RED, liveTitle.getCurrentTextColor());
		final ViewPager pager = (ViewPager) v.findViewById(R.id.liveplus_viewpager);
		// The firstView tag marks the page that holds the play button.
		await(() -> pager.getAdapter().getCount() == 3 && pager.findViewWithTag("firstView") != null);

		stream("/streams/liveplus.mp3");
		pager.findViewWithTag("firstView").findViewById(R.id.live_player_play_button).performClick();
		await(() -> SoundManager.instance().isPlaying());
		// While playing, the fragment stores the properties file name under current_playing in the
		// GB_CURRENT_PLAYER_PLAYING preferences.
		assertEquals("liveplus.properties", launcher.get().getSharedPreferences("GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE)
				.getString("current_playing", null));

		// The activity is destroyed and rebuilt. The fragment must come back with the same title
		// and reload its three items, while the stored name stays.
		launcher.recreate();
		final View again = launcher.get().getSupportFragmentManager().findFragmentById(R.id.swipe_content).getView();
		assertEquals("Plugin live", ((TextView) again.findViewById(R.id.live_title)).getText().toString());
		assertEquals("liveplus.properties", launcher.get().getSharedPreferences("GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE)
				.getString("current_playing", null));
		await(() -> ((ViewPager) again.findViewById(R.id.liveplus_viewpager)).getAdapter().getCount() == 3);
	}

	@Test
	public void infosCellAdapterShowsTracksInThePlayerColourWithShareAndPurchase() throws Exception {
		Activity a = launcher.get();
		// sold has a purchaseUrl and free does not, and that difference drives the buy checks
		// below.
		GBLivePlus sold = new GBLivePlus(new JSONObject("{\"type\":\"sound\",\"id\":\"1\",\"title\":\"Low tide\",\"author\":\"Ferry Nine\","
				+ "\"url\":\"http://127.0.0.1:8087/liveplus/1\",\"duration\":75,\"purchaseUrl\":\"https://shop/1\"}"));
		GBLivePlus free = new GBLivePlus(new JSONObject("{\"type\":\"sound\",\"id\":\"2\",\"title\":\"Glasshouse\",\"author\":\"Lea Stone\",\"duration\":5,"
				+ "\"url\":\"http://127.0.0.1:8087/liveplus/2\"}"));
		// Repeats every check for each PlayerColor value.
		for (SettingsConstants.PlayerColor colour : SettingsConstants.PlayerColor.values()) {
			LiveplusInfosCellAdapter adapter = new LiveplusInfosCellAdapter(a, colour, Color.RED, 15, Typeface.DEFAULT,
					Color.BLUE, 12, Typeface.DEFAULT, false);
			adapter.refresh(Arrays.asList(sold, free));
			ViewPager pager = new ViewPager(a);
			a.setContentView(pager);
			pager.setAdapter(adapter);
			// The pager is measured and laid out at 480 by 200 so that it creates its pages. Both
			// tracks are then children.
			pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			pager.layout(0, 0, 480, 200);
			assertEquals(2, pager.getChildCount());
			View first = pager.getChildAt(0);
			// DARK uses black and every other colour uses #ececec, each at 0.2 opacity through
			// UiUtils.addOpacity.
			int background = colour == SettingsConstants.PlayerColor.DARK ? Color.BLACK : Color.parseColor("#ececec");
			assertEquals(UiUtils.addOpacity(background, 0.2f),
					((ColorDrawable) first.findViewById(R.id.liveplus_cell_container).getBackground()).getColor());
			TextView author = (TextView) first.findViewById(R.id.liveplus_cell_author);
			assertEquals("Ferry Nine", author.getText().toString());
			// Color.RED, the first colour argument, goes to the author text and Color.BLUE goes to
			// the title.
			assertEquals(Color.RED, author.getCurrentTextColor());
			assertEquals(Color.BLUE, ((TextView) first.findViewById(R.id.liveplus_cell_title)).getCurrentTextColor());
			first.findViewById(R.id.liveplus_cell_buy).performClick();
			assertEquals("https://shop/1", started().getDataString());
			// A track with no purchase URL gets an INVISIBLE buy button.
			assertEquals(View.INVISIBLE, pager.getChildAt(1).findViewById(R.id.liveplus_cell_buy).getVisibility());
			pager.getChildAt(1).findViewById(R.id.liveplus_cell_share).performClick();
			assertEquals("Lea Stone Glasshouse\nhttp://127.0.0.1:8087/liveplus/2",
					((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
			// Refreshed, the first page holds a track with no purchase URL: buying opens nothing.
			adapter.refresh(Arrays.asList(free, sold));
			first.findViewById(R.id.liveplus_cell_buy).performClick();
			assertEquals(null, started());
		}
	}
}
