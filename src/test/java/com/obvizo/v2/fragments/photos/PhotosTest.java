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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.TouchImageView;
import com.obvizo.v2.views.cells.CommentListCell;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The photos section against the content stand-in: grid, detail, comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	private static final int SECTION = 1;

	private ContentServer server;

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	private PhotoDetailActivity openDetail(final int index) throws Exception {
		final ArrayList<GBPhoto> photos = new ArrayList<GBPhoto>();
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				for (GBItem item : container.items) photos.add((GBPhoto) item);
			}

			@Override
			public void itemsNotRetrieved() {
			}
		}, SECTION, -1, true);
		await(() -> !photos.isEmpty());
		Intent i = new Intent().putParcelableArrayListExtra("items", photos).putExtra("selectedItem", index).putExtra("sectionIndex", SECTION);
		ActivityController<PhotoDetailActivity> c = Robolectric.buildActivity(PhotoDetailActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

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
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 of 4", title(a));
		assertEquals("Comment 2", item(a, CommonToolbarItem.Type.COMMENT).getText().toString());
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 of 4", title(a));
		assertEquals("Comment 3", item(a, CommonToolbarItem.Type.COMMENT).getText().toString());
	}

	@Test
	public void favouriteTogglesAndIsKept() throws Exception {
		PhotoDetailActivity a = openDetail(0);
		CommonToolbarItem fav = item(a, CommonToolbarItem.Type.FAVORITE);
		assertFalse(fav.isSelected());
		fav.performClick();
		assertTrue(fav.isSelected());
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
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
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
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ContentValues saved = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Harbour at dawn", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}
}
