/*
 * Drives the photos section of the app under Robolectric against a local ContentServer that is
 * started before each test and stopped after it. openGrid launches the SwipeActivity, clicks the
 * section in the home grid and waits for the first page; openDetail builds on it by tapping a grid
 * cell and starting PhotoDetailActivity from the intent that the tap recorded. await, drag and tap
 * advance real time, looper time and synthetic touch streams, so that server answers, scrolls and
 * gestures can finish. The tests cover the two-column grid, paging and refresh, the deactivated
 * cell, detail swiping and zoom, the toolbar actions, comments and saving to the gallery.
 */
package com.obvizo.v2.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.HeaderViewListAdapter;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PinterestLikeListView;
import com.obvizo.v2.views.TouchImageView;
import com.obvizo.v2.views.cells.GoneFishingCell;
import com.obvizo.v2.views.cells.CommentListCell;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The photos section against the content stand-in: grid, detail, comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * Used as both the position and the id of the home-grid click; the casts to PhotoListPinterest
	 * in openGrid and pullUpLoadsMoreAndPullDownRefreshes fail if this entry opens another
	 * section.
	 */
	private static final int SECTION = 1;

	/**
	 * A new server for each test, so changes that a test makes to its data, as
	 * deactivatedAppShowsTheGoneFishingCell does, do not reach the next test.
	 */
	private ContentServer server;
	/**
	 * Set by openGrid or by a test; openDetail reads the intent that the grid tap started from it,
	 * and tests look up the section fragment through it.
	 */
	private SwipeActivity launcher;

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run (frames included) until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so this returns at once if it already holds.
		// Each round sleeps 10 ms of real time so background threads can answer, then runs 20 ms
		// of main-looper time. That is at most 250 rounds, about 2.5 s real and 5 s looper.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The condition is evaluated once more so that a late success still passes; otherwise the
		// test fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	/** Opens the photos section from the launcher's home grid; its list once the first page shows. */
	private PinterestLikeListView openGrid() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// home grid exists.
		launcher = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		GridView home = (GridView) launcher.findViewById(R.id.home_grid);
		// The null view is enough here, because only the position and id are used to pick the
		// section.
		home.performItemClick(null, SECTION, SECTION);
		final PhotoListPinterest f = (PhotoListPinterest) launcher.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
		// The list is the first child of items_list; child 1 of the same container is the
		// "Loading" text that the refresh test checks.
		final PinterestLikeListView list = (PinterestLikeListView) ((ViewGroup) launcher.findViewById(R.id.items_list)).getChildAt(0);
		// More than one list child means the spacer header row plus at least one row of photo
		// cells is laid out.
		await(() -> f.getmListItems().size() > 0 && list.getChildCount() > 1);
		return list;
	}

	/** The cell of the photo at index in the grid, its row laid out. */
	private static ImageView cell(PinterestLikeListView list, int index) {
		// Rows hold two photos after the header row at child 0, so photo n is in child 1 + n / 2,
		// column n % 2. For example, index 3 gives child 2, column 1. This holds only while the
		// list is scrolled to the top, because children are the visible rows only.
		return (ImageView) ((ViewGroup) list.getChildAt(1 + index / 2)).getChildAt(index % 2);
	}

	/** A finger drag on the view, from (fromX, fromY) to (toX, toY). */
	private static void drag(View v, float fromX, float fromY, float toX, float toY) throws Exception {
		// All events share down time t; the ten moves are 10 ms apart in equal steps and the up
		// comes at t + 110. For example, a drag from y 400 to y 100 is at y 310 on step 3.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** A tap on the view at (100, 100), starting delay ms from now. */
	private static void tap(View v, long delay) {
		// The delay shifts both events into the future, so tap(v, 0) followed by tap(v, 100) reads
		// as a double tap to a gesture detector without waiting in between.
		long t = SystemClock.uptimeMillis() + delay;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Taps the photo at index in the grid and opens the detail screen that the tap starts. */
	private PhotoDetailActivity openDetail(int index) throws Exception {
		// openGrid also sets launcher, which the next line needs.
		cell(openGrid(), index).performClick();
		// Robolectric records started intents instead of launching them, so the detail activity is
		// built here from the recorded intent.
		Intent i = shadowOf(launcher).getNextStartedActivity();
		PhotoDetailActivity a = Robolectric.buildActivity(PhotoDetailActivity.class, i).setup().get();
		// Runs the work that the activity posted while it was created, such as filling the pager.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void gridShowsThePhotosInColumns() throws Exception {
		final PinterestLikeListView list = openGrid();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds four photos; the wrapping adapter adds the header row, and the rows
		// of two give 1 + 2.
		assertEquals(4, adapter.getWrappedAdapter().getCount());
		assertEquals(1 + 2, adapter.getCount());
		// Both images must be loaded before positions are compared, since cells are measured with
		// their drawables.
		await(() -> cell(list, 0).getDrawable() != null && cell(list, 1).getDrawable() != null);
		// For integer edges, left > right - 1 means the second column starts at or after the first
		// column's right edge.
		assertTrue(cell(list, 1).getLeft() > cell(list, 0).getRight() - 1);
		assertEquals(cell(list, 0).getTop(), cell(list, 1).getTop());
	}

	@Test
	public void pullUpLoadsMoreAndPullDownRefreshes() throws Exception {
		final PinterestLikeListView list = openGrid();
		final PhotoListPinterest f = (PhotoListPinterest) launcher.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
		// The second row must have its images before jumping to the end, or the last position
		// could still change.
		await(() -> cell(list, 2).getDrawable() != null && cell(list, 3).getDrawable() != null);
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// With the last row in view, the finger moving up 300 px asks for the next page, which
		// takes the items from 4 to 8; item 4 is the first of the new page.
		drag(list, 60, 400, 60, 100);
		await(() -> f.getmListItems().size() == 8);
		assertEquals("Night tram", f.getmListItems().get(4).getTitle());
		list.setSelection(0);
		// The list must be at its very top, first row flush with the padding, before a downward
		// drag is taken as a pull to refresh.
		await(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == list.getPaddingTop());
		drag(list, 60, 100, 60, 400);
		// Until the answer comes, "Loading" shows in a light colour where the first row starts, below the navbar's spacer row.
		TextView loading = (TextView) ((ViewGroup) launcher.findViewById(R.id.items_list)).getChildAt(1);
		assertTrue(loading.isShown());
		// The list's top plus the spacer row's bottom gives the y of the first row in the
		// container that holds both, with no tolerance.
		assertEquals(list.getTop() + list.getChildAt(0).getBottom(), loading.getY(), 0);
		assertEquals(0xFFBDBDBD, loading.getCurrentTextColor());
		// Refreshing reloads only the first page, so the eight items go back to four.
		await(() -> f.getmListItems().size() == 4);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deactivatedAppShowsTheGoneFishingCell() throws Exception {
		// Reflection reaches the server's private data map. Its "deactivated" entry is a list that
		// is mutated in place, so later requests see each change.
		Field data = ContentServer.class.getDeclaredField("data");
		data.setAccessible(true);
		List<Object> deactivated = (List<Object>) ((Map<?, ?>) data.get(server)).get("deactivated");
		deactivated.add("photos");
		// Built only after the mutation, so the section's first request already finds "photos"
		// deactivated.
		launcher = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		((GridView) launcher.findViewById(R.id.home_grid)).performItemClick(null, SECTION, SECTION);
		final ListView list = (ListView) ((ViewGroup) launcher.findViewById(R.id.items_list)).getChildAt(0);
		await(() -> list.getChildCount() > 1 && list.getChildAt(1) instanceof GoneFishingCell);
		// No photos reach the wrapped adapter while the section is off; the cell comes in place of
		// any row.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Back in service: a pull to refresh brings the photos back in place of the cell.
		deactivated.remove("photos");
		drag(list, 60, 100, 60, 400);
		// Three again means the header plus two rows of the four photos, as in the grid test.
		await(() -> list.getAdapter().getCount() == 3 && !(list.getChildAt(1) instanceof GoneFishingCell));
	}

	/**
	 * Searches one level deep, in each ViewGroup child of the navbar, and returns the first
	 * CommonToolbarItem of the type. Items placed directly in the navbar or nested deeper are not
	 * found, and the AssertionError names the missing type.
	 */
	private static CommonToolbarItem item(PhotoDetailActivity a, CommonToolbarItem.Type type) {
		ViewGroup nb = a.getDetailPhotoNavbar();
		for (int i = 0; i < nb.getChildCount(); i++) {
			if (nb.getChildAt(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) nb.getChildAt(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					View v = g.getChildAt(j);
					if (v instanceof CommonToolbarItem && ((CommonToolbarItem) v).getType() == type) return (CommonToolbarItem) v;
				}
			}
		}
		throw new AssertionError(type + " not found");
	}

	private static String title(PhotoDetailActivity a) {
		return a.getDetailPhotoNavbar().getTitle().getText().toString();
	}

	@Test
	public void detailOpensAtThePhotoAndSwipingChangesPhotoAndTitle() throws Exception {
		PhotoDetailActivity a = openDetail(1);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Index 1 in the grid opens the pager on item 1, and the title counts from one: "2 of 4".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 of 4", title(a));
		// The label differs per photo, so its change after the swipe shows that the toolbar
		// follows the page.
		assertEquals("Comment 2", item(a, CommonToolbarItem.Type.COMMENT).getText().toString());
		// A drag to the right of 280 px pages back to item 0.
		drag(pager, 20, 200, 300, 200);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1 of 4", title(a));
		assertEquals("Comment 3", item(a, CommonToolbarItem.Type.COMMENT).getText().toString());
	}

	@Test
	public void tapTogglesTheBarsAndDoubleTapZoomsSoADragPansThePhoto() throws Exception {
		PhotoDetailActivity a = openDetail(1);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		View page = pager.getChildAt(0);
		// Pager children are not ordered by position, so the shown page is the child whose left
		// edge equals the pager's scroll offset; child 0 is only the default.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
		}
		final TouchImageView image = (TouchImageView) page.findViewById(R.id.photo_image);
		await(() -> image.getDrawable() != null);
		tap(image, 0);
		// 400 ms of looper time lets the single tap be confirmed as no double tap, and the bars
		// then hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(a.getDetailPhotoNavbar().getIsVisible());
		// Not zoomed, the image has nothing to scroll to the right.
		assertFalse(image.canScrollHorizontally(1));
		tap(image, 0);
		// Two taps 100 ms apart form a double tap, which zooms so the image can scroll both ways.
		tap(image, 100);
		assertTrue(image.canScrollHorizontally(1) && image.canScrollHorizontally(-1));
		// While zoomed, a leftward drag on the pager pans the photo to its right edge instead of
		// paging, so the pager stays on item 1.
		drag(pager, 300, 200, 20, 200);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(image.canScrollHorizontally(1));
		// Set 500 and 600 ms ahead so that they do not join the earlier taps; they form a new
		// double tap that zooms back out within the next 1000 ms.
		tap(image, 500);
		tap(image, 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(image.canScrollHorizontally(-1));
		// The double taps did not toggle the bars, which stay hidden from the first single tap.
		assertFalse(a.getDetailPhotoNavbar().getIsVisible());
	}

	@Test
	public void favouriteTogglesAndIsKept() throws Exception {
		PhotoDetailActivity a = openDetail(0);
		// The first photo counts as seen like any other: a page view and the item.
		List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("StatsManager");
		assertEquals("page PhotoDetail", stats.get(0).msg);
		// Only the start is compared, since the rest of the message is not fixed.
		assertTrue(stats.get(1).msg.startsWith("viewed photo201 "));
		CommonToolbarItem fav = item(a, CommonToolbarItem.Type.FAVORITE);
		assertFalse(fav.isSelected());
		fav.performClick();
		assertTrue(fav.isSelected());
		// Finishing the activity and opening a new one from a fresh launcher shows that the
		// favourite state outlives the activity.
		a.finish();
		PhotoDetailActivity again = openDetail(0);
		CommonToolbarItem fav2 = item(again, CommonToolbarItem.Type.FAVORITE);
		assertTrue(fav2.isSelected());
		fav2.performClick();
		assertFalse(fav2.isSelected());
	}

	@Test
	public void shareSendsThePhotoToTheChooser() throws Exception {
		PhotoDetailActivity a = openDetail(1);
		item(a, CommonToolbarItem.Type.SHARE).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The text sent to the chooser holds the link path of the photo at index 1.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/photos/202"));
	}

	@Test
	public void commentOpensTheCommentsOfThePhoto() throws Exception {
		PhotoDetailActivity a = openDetail(0);
		item(a, CommonToolbarItem.Type.COMMENT).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.comments_list);
		await(() -> list.getAdapter().getCount() == 4);
		// Lays the list out at a fixed 480 by 2000 px so that it creates its cell views before
		// they are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Child 0 is a header, so the first comment is child 1.
		CommentListCell first = (CommentListCell) list.getChildAt(1);
		assertEquals("Anna", ((TextView) first.findViewById(R.id.comment_author)).getText().toString());
		assertEquals("Beautiful light on the water.", ((TextView) first.findViewById(R.id.comment_body)).getText().toString());
	}

	@Test
	public void longPressSavesThePictureInTheGallery() throws Exception {
		PhotoDetailActivity a = openDetail(0);
		final TouchImageView image = (TouchImageView) a.findViewById(R.id.photo_image);
		await(() -> image.getDrawable() != null);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; holding it through 2 s of looper time makes a long press,
		// which opens the save dialog.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The content resolver shadow records each insert; the first one is the saved picture,
		// named after the photo's title.
		ContentValues saved = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Harbour at dawn", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}
}
