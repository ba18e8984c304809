/*
 * Drives the maps section, grid position 0 of SwipeActivity, against a ContentServer on port 8087.
 * The section is a MapsNewClassic whose ViewPager holds two child fragments, the map at index 0
 * and MapsListClassic at index 1. They are found by the android:switcher tag that
 * FragmentPagerAdapter gives its pages. Helpers reach the list's PullToRefreshLayout and its
 * ListView, and they read the map's markers by walking its view tree for content descriptions.
 * Tests pull to refresh and load more through synthetic MotionEvent drags, wait with waitFor while
 * the main looper advances, and build MapsDetailClassicActivity from the intent the list starts.
 */
package com.obvizo.v2.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.GoneFishingCell;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The maps section opened from the launcher: map, list, pulls, search, gone fishing, detail. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private ContentServer server;
	private ActivityController<SwipeActivity> controller;
	private SwipeActivity activity;
	/**
	 * The fragment in swipe_content. shown reassigns it, which keeps it valid after a recreate.
	 */
	private Fragment section;

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens section 0 from the launcher's grid and waits for the first page of the list. */
	private void open(int items) throws Exception {
		// The controller is kept so that tests can recreate the activity later.
		activity = (controller = Robolectric.buildActivity(SwipeActivity.class).setup()).get();
		GridView grid = (GridView) activity.findViewById(R.id.home_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shown(items);
	}

	private void shown(int items) throws Exception {
		section = activity.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
		assertTrue(section instanceof MapsNewClassic);
		// items is the list size to wait for: 4 for the first page, or 0 when the feed is closed.
		waitFor(() -> list() != null && list().getmListItems().size() == items);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Each of at most 250 rounds sleeps 10 ms of real time and advances the main looper by 20
		// ms, then the final assertTrue makes a timeout fail.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}

	private ViewPager pager() {
		return (ViewPager) section.getView().findViewById(R.id.view_pager);
	}

	private Fragment page(int i) {
		// This is the tag format FragmentPagerAdapter gives its fragments: android:switcher, the
		// pager id and the position.
		return section.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
	}

	private MapsListClassic list() {
		return (MapsListClassic) page(1);
	}

	private PullToRefreshLayout pullLayout() {
		return (PullToRefreshLayout) list().getView().findViewById(R.id.items_list);
	}

	private ListView listView() {
		// The ListView is the pull layout's first child.
		return (ListView) pullLayout().getChildAt(0);
	}

	private static View rightButton(View root) {
		// This is the first button on the right of the navbar. The tests use it to switch between
		// the map and list pages.
		return ((ViewGroup) root.findViewById(R.id.navbar_right)).getChildAt(0);
	}

	/** Drags a finger over the list from y0 to y1 and lifts it. */
	private void drag(float y0, float y1) {
		drag(listView(), 100, y0, 100, y1);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Sends a DOWN, then five MOVE events at equal steps 10 ms apart, then UP at 60 ms. For
		// example, a drag from y 100 to 300 moves through 140, 180, 220, 260 and 300.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The marker titles drawn on the map stand-in's view (the places' addresses). */
	private Set<String> markers() {
		Set<String> titles = new HashSet<String>();
		for (View dot : views(map(), new ArrayList<View>())) {
			// Views without a content description are skipped, and the set counts equal addresses
			// only once.
			if (dot.getContentDescription() != null) titles.add(dot.getContentDescription().toString());
		}
		return titles;
	}

	/** The map stand-in's view. */
	private View map() {
		// The map fragment is tagged map followed by the hash code of its parent page fragment.
		return page(0).getChildFragmentManager().findFragmentByTag("map" + page(0).hashCode()).getView();
	}

	/** Where the map draws the marker of the place at that address, in pixels from its left. */
	private float dotX(String address) {
		for (View dot : views(map(), new ArrayList<View>())) {
			if (address.equals(dot.getContentDescription())) return dot.getTranslationX();
		}
		// Returns NaN when no marker has that address, so any width check built on it fails.
		return Float.NaN;
	}

	/** v and all the views under it. */
	private static List<View> views(View v, List<View> found) {
		found.add(v);
		// Walks the tree depth first and adds each parent before its children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void mapShowsThePlacesAndTheButtonsToggleMapAndList() throws Exception {
		open(4);
		waitFor(() -> markers().size() == 4);
		assertTrue(markers().contains("12 Quai des Arts"));
		// The menu has slid away: the map (its container's id is the fragment's hash) is shown.
		assertEquals(View.VISIBLE, page(0).getView().findViewById(page(0).hashCode()).getVisibility());
		assertEquals(View.INVISIBLE, page(0).getView().findViewById(R.id.map_progress).getVisibility());
		assertEquals(0, pager().getCurrentItem());
		// The code opens each marker's info window in turn: the last one stays open and a tap on it
		// asks for directions to that place.
		for (View w : views(page(0).getView(), new ArrayList<View>())) {
			// Clicks every shown TextView whose text starts with that address, which the test
			// takes to be the open info window.
			if (w.isShown() && w instanceof TextView && ((TextView) w).getText().toString().startsWith("8 Rue des Canettes")) {
				w.performClick();
			}
		}
		// Directions open maps.google.com with daddr starting at the place's latitude.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?daddr=48.851"));
		rightButton(page(0).getView()).performClick();
		assertEquals(1, pager().getCurrentItem());
		rightButton(list().getView()).performClick();
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void theSectionComesBackAfterARotationWithTheListFeedingTheMap() throws Exception {
		open(4);
		// recreate destroys and rebuilds the activity, so activity and section are read again from
		// the new instances.
		activity = controller.recreate().get();
		shown(4);
		waitFor(() -> markers().size() == 4);
		rightButton(page(0).getView()).performClick();
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	public void listRefreshesOnPullLoadsMoreAtTheEndAndSearches() throws Exception {
		open(4);
		pager().setCurrentItem(1);
		// The list is scrolled to its top first, because a downward drag only counts as a pull
		// there.
		listView().setSelection(0);
		waitFor(() -> listView().getFirstVisiblePosition() == 0);
		GBMaps first = list().getmListItems().get(0);
		// A 200 px downward drag from the top starts the refresh. isPtrRefreshed stays true until
		// the answer arrives.
		drag(100, 300);
		assertTrue(pullLayout().isPtrRefreshed());
		waitFor(() -> !pullLayout().isPtrRefreshed());
		assertEquals(4, list().getmListItems().size());
		// Checks identity rather than equality: the refresh must have replaced the list with new
		// objects.
		assertTrue(first != list().getmListItems().get(0));

		// An upward drag at the end loads the next page, which brings 4 more items (8). At the
		// bottom again, the third page adds the last one (9).
		drag(300, 100);
		waitFor(() -> list().getmListItems().size() == 8);
		listView().setSelection(listView().getCount() - 1);
		waitFor(() -> listView().getLastVisiblePosition() == listView().getCount() - 1);
		drag(300, 100);
		waitFor(() -> list().getmListItems().size() == 9);
		// Every loaded place has its own marker.
		assertEquals(9, markers().size());

		EditText search = (EditText) listView().findViewById(R.id.search_text);
		search.setText("market");
		// The search runs on IME_ACTION_SEARCH and replaces the list with the two matching places.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list().getmListItems().size() == 2);
		assertEquals("Old Market Hall", list().getmListItems().get(0).getTitle());
		// The camera fits the two markets alone, 70 px inside the map's sides.
		shadowOf(Looper.getMainLooper()).idle();
		// With 70 px kept on each side, the outermost markers are the map width minus 140 apart,
		// within 1 px.
		assertEquals(map().getWidth() - 140, dotX("3 Place du Marche") - dotX("Place Louis Lepine"), 1);
	}

	@Test
	public void deactivatedAppShowsTheGoneFishingCellUntilARefreshAnswers() throws Exception {
		// Settings' private root JSON is edited through reflection so that section 0 points at the
		// closed feed. The finally block restores it even when an assertion fails.
		Method root = Settings.class.getDeclaredMethod("root");
		root.setAccessible(true);
		JSONObject places = ((JSONObject) root.invoke(null)).getJSONArray("sections").getJSONObject(0);
		places.put("contentPath", "/feeds/closed");
		try {
			open(0);
			// With no places loaded, the adapter has two rows and row 1 is the GoneFishingCell.
			waitFor(() -> listView().getAdapter().getCount() == 2);
			assertTrue(listView().getAdapter().getView(1, null, listView()) instanceof GoneFishingCell);
		} finally {
			places.put("contentPath", "/feeds/maps");
		}
		pager().setCurrentItem(1);
		drag(100, 300);
		// The feed path is restored, so this pull fetches the normal feed. Its 4 places plus the
		// two extra rows give 6.
		waitFor(() -> list().getmListItems().size() == 4);
		assertEquals(6, listView().getAdapter().getCount());
	}

	@Test
	public void placeDetailShowsItsFieldsSwipesAndShares() throws Exception {
		open(4);
		pager().setCurrentItem(1);
		// Rows 0 and 1 are the spacer and the search bar: row 3 is the second place.
		listView().performItemClick(listView().getChildAt(0), 3, 3);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapsDetailClassicActivity.class.getName(), i.getComponent().getClassName());
		// The detail activity is built from the intent that the list click started.
		ActivityController<MapsDetailClassicActivity> c = Robolectric.buildActivity(MapsDetailClassicActivity.class, i).setup();
		Activity detail = c.get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager opens on the clicked place, which is index 1 in the detail list.
		assertEquals(1, pager.getCurrentItem());
		// instantiateItem returns the fragment that already exists for a page that has been
		// created.
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		assertEquals("Botanical Garden", ((TextView) page.findViewById(R.id.map_title)).getText().toString());
		assertEquals("Park", ((TextView) page.findViewById(R.id.map_category_label)).getText().toString());
		assertEquals("57 Rue Cuvier", ((TextView) page.findViewById(R.id.map_adress)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.map_content)).getText().toString().startsWith("Glasshouses"));
		// The picture loads asynchronously, so the test waits for a drawable.
		waitFor(() -> ((ImageView) page.findViewById(R.id.map_picture)).getDrawable() != null);
		Button tel = (Button) page.findViewById(R.id.map_tel);
		assertEquals(View.VISIBLE, tel.getVisibility());
		tel.performClick();
		// The place has a phone number, so the tel button is visible and a click starts
		// ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
		page.findViewById(R.id.map_trip).performClick();
		assertEquals("http://maps.google.com/maps?daddr=48.844,2.3597", shadowOf(detail).getNextStartedActivity().getDataString());

		// A leftward drag from x 280 to 40 swipes the pager to the next place.
		drag(pager, 280, 200, 40, 200);
		waitFor(() -> pager.getCurrentItem() == 2);
		View next = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
		assertEquals("Old Market Hall", ((TextView) next.findViewById(R.id.map_title)).getText().toString());
		rightButton(detail.getWindow().getDecorView()).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text starts with the place's address.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("3 Place du Marche"));
		// After a rotation the page shown is made again from its arguments.
		ViewPager again = (ViewPager) c.recreate().get().findViewById(R.id.viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		View shown = ((Fragment) again.getAdapter().instantiateItem(again, again.getCurrentItem())).getView();
		assertEquals("Old Market Hall", ((TextView) shown.findViewById(R.id.map_title)).getText().toString());
	}

	@Test
	public void shortPullsAndPullsPastTheLastPageAskNothingAndAFailedRefreshKeepsTheList() throws Exception {
		open(4);
		pager().setCurrentItem(1);
		EditText search = (EditText) listView().findViewById(R.id.search_text);
		search.setText("market");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list().getmListItems().size() == 2);
		listView().setSelection(0);
		waitFor(() -> listView().getFirstVisiblePosition() == 0);
		drag(100, 120);
		// A 20 px drag is too short to start a refresh.
		assertFalse(pullLayout().isPtrRefreshed());
		// The search answer has no next page.
		drag(300, 100);
		assertFalse(pullLayout().isRtlmRefreshed());
		server.stop();
		// With the server stopped this refresh fails. The pull still ends, and the two search
		// results stay, shown in 4 adapter rows.
		drag(100, 300);
		assertTrue(pullLayout().isPtrRefreshed());
		waitFor(() -> !pullLayout().isPtrRefreshed());
		assertEquals(2, list().getmListItems().size());
		assertEquals(4, listView().getAdapter().getCount());
	}

	@Test
	public void theDetailPageOfAPlaceWithoutDescriptionCanBeSaved() throws Exception {
		GBMaps place = new GBMaps(new JSONObject("{\"type\":\"maps\",\"id\":\"7\",\"title\":\"Quiet Square\",\"date\":\"2024-05-20 10:00:00\"}"));
		// MapsDetailFragment keeps the place under the map key of its arguments. Writing the
		// Bundle to a Parcel and reading it back checks that a GBMaps without a description
		// survives parcelling.
		Bundle args = new MapsDetailFragment(0, place, false).getArguments();
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(args);
		parcel.setDataPosition(0);
		Bundle saved = parcel.readBundle(GBMaps.class.getClassLoader());
		assertEquals("Quiet Square", ((GBMaps) saved.getParcelable("map")).getTitle());
	}
}
