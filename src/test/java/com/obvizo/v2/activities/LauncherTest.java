/*
 * Tests the two launcher activities against a local ContentServer on port 8087, started before and
 * stopped after each test. The helpers move the main looper clock: settle by 500 ms in one step,
 * and frames by 16 ms ticks with a draw of the window after each. pick taps a grid cell and
 * shownTitle reads the navbar title inside swipe_content. The tests check that the grid mirrors
 * the sections in assets/settings.json, that picking a section shows it and closes the menu while
 * telling the listener, and that back first reopens the menu and only then finishes.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.cells.GridHomeCell;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launchers: the home grid of sections, picking a section, the slides and their listeners. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private ContentServer server;
	/**
	 * Events from the listeners, in the order heard; they are compared through the list's
	 * toString, e.g. "[start true, end false]".
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void settle() {
		// Moves only the looper clock, with no real sleep, so only work posted to the main thread
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Runs the looper and draws frames, as the screen would, so that the pane settles. */
	private static void frames(Activity a) {
		// The size of the target does not matter; each draw lets views that advance their
		// scrolling while drawing take one more step.
		Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(c);
		}
	}

	/** Taps the cell of section n, as a user does. */
	private static void pick(Activity a, int n) {
		GridView grid = (GridView) a.findViewById(R.id.home_grid);
		// The cell at position n is passed as the clicked view, and n also serves as the id.
		grid.performItemClick(grid.getChildAt(n), n, n);
		settle();
	}

	private static String shownTitle(Activity a) {
		return ((CommonNavbar) a.findViewById(R.id.swipe_content).findViewById(R.id.navbar)).getTitle().getText().toString();
	}

	@Test
	public void homeGridShowsOneCellPerSectionWithItsTitleFromSettings() throws Exception {
		Activity a = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		settle();
		JSONArray sections = new JSONObject(new String(a.getAssets().open("settings.json").readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("sections");
		GridView grid = (GridView) a.findViewById(R.id.home_grid);
		// A GridView creates children only for the positions it shows, so this count matches the
		// sections only while every cell fits on the screen.
		assertEquals(sections.length(), grid.getChildCount());
		for (int i = 0; i < sections.length(); i++) {
			GridHomeCell cell = (GridHomeCell) grid.getChildAt(i);
			assertEquals(sections.getJSONObject(i).getString("title"), ((TextView) cell.findViewById(R.id.grid_cell_text)).getText().toString());
		}
	}

	@Test
	public void pickingASectionShowsItAndClosesTheMenuTellingTheListener_backReopensThenLeaves() {
		SwipeActivity a = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		a.setSwipeAnimationListener(new SwipeLayout.SwipeAnimationListener() {
			@Override
			public void onSwipeAnimationStart(boolean isMenuCurrentlyOpen) {
				heard.add("start " + isMenuCurrentlyOpen);
			}

			@Override
			public void onSwipeAnimationEnd(boolean isCurrentlyOpen) {
				heard.add("end " + isCurrentlyOpen);
			}
		});
		settle();
		pick(a, 1);
		// Section 1 is titled "Photos"; once it is picked the content is back at translation 0,
		// the grid is hidden, and the listener has heard one start with the menu open and one end
		// with it closed.
		assertEquals("Photos", shownTitle(a));
		assertEquals(0f, a.findViewById(R.id.swipe_content).getTranslationX(), 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.home_grid).getVisibility());
		assertEquals("[start true, end false]", heard.toString());

		// The first back reopens the menu, which the listener hears as a start with the menu
		// closed and an end with it open; only the second back finishes the activity.
		a.onBackPressed();
		settle();
		assertEquals("[start true, end false, start false, end true]", heard.toString());
		assertTrue(a.findViewById(R.id.home_grid).isShown());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void littleLauncherSlidesItsPaneTellingThePanelSlideListener() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		LittleSwipeActivity a = Robolectric.buildActivity(LittleSwipeActivity.class).setup().get();
		SlidingPaneLayout pane = (SlidingPaneLayout) a.findViewById(R.id.little_swipe_layout);
		a.setLittleSwipeAnimationListener(new SlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelOpened(View panel) {
				heard.add("opened");
			}

			@Override
			public void onPanelClosed(View panel) {
				heard.add("closed");
			}
		});
		settle();
		// The little launcher opens with its pane open, so the grid shows first.
		assertTrue(pane.isOpen());
		pick(a, 1);
		// The pane closes over several frames, so moving the looper alone is not enough; frames
		// draws between the ticks.
		frames(a);
		assertFalse(pane.isOpen());
		assertEquals("Photos", shownTitle(a));
		// onPanelSlide records nothing, so only the closed and opened events are counted.
		assertEquals("[closed]", heard.toString());
		a.onBackPressed();
		frames(a);
		assertTrue(pane.isOpen());
		assertEquals("[closed, opened]", heard.toString());
	}
}
