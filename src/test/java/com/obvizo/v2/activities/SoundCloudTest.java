/*
 * Tests the SoundCloud section, at grid position 7 of the launcher, against a local ContentServer
 * on port 8087. Setup pauses the choreographer, so animation frames run only when idle moves the
 * looper clock, and registers a 200 s length for streams soundcloud-401 to soundcloud-405.
 * Teardown stops the shared SoundManager and then the server. open takes the intent the launcher
 * starts, sets its selectedItem extra and builds the detail screen from it. The tests then drive
 * the page, the player buttons and the navbar, and equalizerRuns tells whether the equalizer
 * animation is chaining.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The SoundCloud section: from the launcher to the detail screen, its player and equalizer. */
@RunWith(RobolectricTestRunner.class)
public class SoundCloudTest {

	/**
	 * Prefix of the stream URLs; the digits 1 to 5 and ".mp3" are appended, giving
	 * soundcloud-401.mp3 to soundcloud-405.mp3.
	 */
	private static final String STREAM = "http://127.0.0.1:8087/streams/soundcloud-40";
	private ContentServer server;

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
		// frames (the equalizer's animations) wait for the clock, which the tests move
		ShadowChoreographer.setPaused(true);
		for (int i = 1; i <= 5; i++) {
			// With 200000 ms, a seek to half lands near 100000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		}
	}

	@After
	public void stopServer() {
		// SoundManager is a single shared instance, so it is stopped to keep playback from
		// carrying into the next test.
		SoundManager.instance().stop();
		server.stop();
	}

	/** Runs the main looper for a frame or two (frames wait for the clock). */
	private static void idle() {
		// With the choreographer paused, moving the clock by 40 ms is what lets one or two frames
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	/** The intent the launcher starts when the SoundCloud section (7) is picked. */
	private Intent intentFromLauncher() throws InterruptedException {
		SwipeActivity launcher = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		GridView grid = (GridView) launcher.findViewById(R.id.home_grid);
		grid.performItemClick(null, 7, 7);
		Intent next = null;
		// Up to 200 rounds of 20 ms real sleep plus an idle; the result is null when nothing was
		// started in that time.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		return next;
	}

	private SoundCloudNewDetailActivity open(int selected) throws InterruptedException {
		Intent i = intentFromLauncher();
		// selectedItem picks the starting page: 2 opens "Street piano".
		i.putExtra("selectedItem", selected);
		SoundCloudNewDetailActivity a = Robolectric.buildActivity(SoundCloudNewDetailActivity.class, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Collects every matching view, the root included, depth first into out, and returns that same
	 * list.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	private static View page(SoundCloudNewDetailActivity a) {
		// The view of the fragment behind the pager's current page.
		return a.mFragList.get(a.mPager.getCurrentItem()).get().getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static View button(SoundCloudNewDetailActivity a, int id) {
		return a.findViewById(id);
	}

	/** Draws the equalizer's first bar to its end: a running equalizer follows it with the next bar. */
	private static boolean equalizerRuns(SoundCloudNewDetailActivity a) {
		View column = a.findViewById(R.id.llContainerColumn);
		Animation bar = column.getAnimation();
		// With no animation on the first bar, the equalizer is not running.
		if (bar == null) return false;
		long now = AnimationUtils.currentAnimationTimeMillis();
		bar.getTransformation(now, new Transformation());
		// Two transformations, one second apart, carry the bar to its end; after an idle, a
		// running equalizer has put a new animation on the column, so a different animation means
		// it runs.
		bar.getTransformation(now + 1000, new Transformation());
		idle();
		return column.getAnimation() != bar;
	}

	@Test
	public void launcherOpensTheChosenTrackWithItsInfos() throws Exception {
		Intent i = intentFromLauncher();
		assertEquals(SoundCloudNewDetailActivity.class.getName(), i.getComponent().getClassName());
		// The started intent carries sectionIndex 7.
		assertEquals(7, i.getIntExtra("sectionIndex", -1));

		SoundCloudNewDetailActivity a = open(2);
		assertEquals(2, a.mPager.getCurrentItem());
		View page = page(a);
		assertEquals("Street piano", text(page, R.id.soundcloud_title));
		assertEquals("1040", text(page, R.id.soundcloud_play_count));
		assertEquals("26", text(page, R.id.soundcloud_like_count));
		assertEquals("4:02", text(page, R.id.soundcloud_duration));
		assertFalse(text(page, R.id.soundcloud_ago).isEmpty());
		// the placeholder, then the 300 px cover from the stand-in, drawn rounded
		ImageView cover = (ImageView) page.findViewById(R.id.soundcloud_thumb);
		// The cover first shows a placeholder, so the loop waits until the bitmap is the 300 px
		// cover; the cast takes every drawable shown there as a BitmapDrawable.
		for (int n = 0; n < 200 && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() != 300; n++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(300, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		// Drawing the page into a 320 by 480 bitmap exercises the rounded cover's drawing.
		page.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void playLoadsThenPlaysWithTheEqualizerAndPauseStopsBoth() throws Exception {
		SoundCloudNewDetailActivity a = open(0);
		SoundManager mp = SoundManager.instance();
		View play = button(a, R.id.player_play_btn);
		View loading = button(a, R.id.player_loading_indicator);
		// Before play, no bar animation chains.
		assertFalse(equalizerRuns(a));

		play.performClick();
		// Right after the click the track is still loading: the indicator shows and play is
		// disabled.
		assertTrue(mp.isLoading());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertFalse(play.isEnabled());

		// One idle is enough to prepare the track and start it.
		idle();
		assertTrue(mp.isPlaying(a.mSounds.get(0).getStreamUrl()));
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertTrue(play.isEnabled() && play.isSelected());
		assertTrue(equalizerRuns(a));

		play.performClick();
		assertFalse(mp.isPlaying());
		assertFalse(play.isSelected());
		assertFalse(equalizerRuns(a));

		// a paused track resumes at once, without loading again
		play.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(View.INVISIBLE, loading.getVisibility());
	}

	@Test
	public void seekingMovesThePosition() throws Exception {
		SoundCloudNewDetailActivity a = open(0);
		button(a, R.id.player_play_btn).performClick();
		idle();
		SeekBar bar = (SeekBar) button(a, R.id.player_seekbar);
		SoundCloudNewPlayer player = (SoundCloudNewPlayer) button(a, R.id.souncloud_player);
		bar.setProgress(50);
		// Progress 50 on 200000 ms must land at 100000 ms, give or take 1000.
		player.onStopTrackingTouch(bar);
		idle();
		assertEquals(100000, SoundManager.instance().getCurrentPosition(), 1000);
	}

	@Test
	public void previousAndNextChangePageAndTrackAndStopAtTheEnds() throws Exception {
		// Page 1 lies between the ends, so both buttons start enabled.
		SoundCloudNewDetailActivity a = open(1);
		View prev = button(a, R.id.player_rewind_btn);
		View next = button(a, R.id.player_forward_btn);
		assertTrue(prev.isEnabled() && next.isEnabled());

		prev.performClick();
		idle();
		assertEquals(0, a.mPager.getCurrentItem());
		// On page 0 the previous button is disabled.
		assertFalse(prev.isEnabled());
		assertEquals("Morning drive", text(page(a), R.id.soundcloud_title));

		// last is the index of the final track; last clicks from page 0 reach it.
		int last = a.mSounds.size() - 1;
		for (int i = 0; i < last; i++) {
			next.performClick();
			idle();
		}
		assertEquals(last, a.mPager.getCurrentItem());
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());

		// play now loads the track of the page shown
		button(a, R.id.player_play_btn).performClick();
		idle();
		assertTrue(SoundManager.instance().isPlaying(a.mSounds.get(last).getStreamUrl()));
	}

	@Test
	public void shareSendsTheTrackTitleAndUrl() throws Exception {
		SoundCloudNewDetailActivity a = open(3);
		// The navbar buttons in depth-first order; the last one is share.
		List<CommonNavbarButton> buttons = find(a.findViewById(R.id.souncloud_navbar), CommonNavbarButton.class, new ArrayList<CommonNavbarButton>());
		buttons.get(buttons.size() - 1).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		GBSoundCloud sound = a.mSounds.get(3);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text is the title, a newline and the track's URL; the subject is the title.
		assertEquals("Rain loop\nhttp://127.0.0.1:8087/soundcloud/404", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(sound.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aStreamThatCannotLoadLeavesThePlayerReady() throws Exception {
		// Clears the registered media info, so the stream cannot be prepared.
		ShadowMediaPlayer.resetStaticState();
		SoundCloudNewDetailActivity a = open(0);
		View play = button(a, R.id.player_play_btn);
		play.performClick();
		idle();
		assertFalse(SoundManager.instance().isLoading());
		assertFalse(SoundManager.instance().isPlaying());
		assertTrue(play.isEnabled());
		assertEquals(View.INVISIBLE, button(a, R.id.player_loading_indicator).getVisibility());
		assertFalse(equalizerRuns(a));
	}
}
