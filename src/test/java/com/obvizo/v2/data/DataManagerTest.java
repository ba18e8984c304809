/*
 * Exercises the DataManager singleton against a ContentServer that is started on port 8087 before
 * each test and stopped after it. The test class is its own ItemsListener: the callbacks either
 * store the delivered container in answer or raise failed. await polls those two fields while it
 * runs the main looper, so callbacks posted there can arrive. fetch wraps that cycle for a
 * section's first page, and the paging and search tests call the URL form of getItems directly.
 * Within a test, the singleton's favourites and its deactivation flag keep their state from one
 * call to the next.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.server.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feeds fetched from the content stand-in through DataManager, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest implements IDataManager.ItemsListener {

	private ContentServer server;
	/**
	 * Holds the last container that itemsRetrieved delivered. It stays null until the current
	 * request answers, so it must be reset before each request or await returns at once.
	 */
	private IDataManager.ItemsContainer answer;
	/**
	 * Only itemsNotRetrieved sets this, and fetch never clears it. A test that expects a failure
	 * has to reset it by hand before its next request.
	 */
	private boolean failed;

	@Before
	public void startServer() {
		server = new ContentServer(8087);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		answer = container;
	}

	@Override
	public void itemsNotRetrieved() {
		failed = true;
	}

	/** Waits on the main looper until the request has answered. */
	private void await() throws InterruptedException {
		// Polls at most 200 times with a 20 ms sleep, about 4 s in all. On timeout it returns
		// quietly and leaves answer null, so the caller fails on its next use of answer.
		for (int i = 0; i < 200 && answer == null && !failed; i++) {
			Thread.sleep(20);
			// Idling the main looper runs the callbacks posted to it. Without it, a listener call
			// delivered on the main thread would never reach answer or failed.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private IDataManager.ItemsContainer fetch(int section) throws InterruptedException {
		// Cleared first so that await waits for this request and not for a previous answer.
		answer = null;
		DataManager.instance().getItems(this, section, -1, true);
		await();
		return answer;
	}

	@Test
	public void feedItemsAreBuiltByTypeWithTheirFields() throws Exception {
		// The section index picks the feed: 0 gives GBMaps, 1 photos, 3 live plus, 4 sounds and 7
		// SoundCloud tracks. Each check casts the first item of that feed.
		GBMaps place = (GBMaps) fetch(0).items.get(0);
		assertEquals("Riverside Museum", place.getTitle());
		assertNotNull(place.getAddress());
		assertTrue(place.getLatitude() != 0);
		assertTrue(fetch(1).items.get(0) instanceof GBPhoto);
		// answer still holds the container that fetch just returned, so this reads the same first
		// item.
		assertNotNull(((GBPhoto) answer.items.get(0)).getUrlPhoto());
		assertTrue(fetch(3).items.get(0) instanceof GBLivePlus);
		assertTrue(((GBLivePlus) answer.items.get(0)).getDuration() > 0);
		GBItem podcast = fetch(4).items.get(0);
		// Compares the exact class rather than using instanceof, so any subclass of GBSound would
		// fail here.
		assertEquals(GBSound.class, podcast.getClass());
		assertNotNull(((GBSound) podcast).getStreamUrl());
		assertTrue(fetch(7).items.get(0) instanceof GBSoundCloud);
		assertTrue(((GBSoundCloud) answer.items.get(0)).getDuration() > 0);
	}

	@Test
	public void loadMoreAppendsPagesUntilTheLastHasNoNextPage() throws Exception {
		IDataManager.ItemsContainer first = fetch(0);
		// The first page comes back with isRTLM false, and every page loaded through a nextPage
		// URL comes back with it true.
		assertFalse(first.isRTLM);
		assertEquals(4, first.items.size());
		List<String> ids = new ArrayList<String>();
		for (GBItem item : first.items) ids.add(item.getId());
		String next = first.nextPage;
		int pages = 1;
		while (next != null) {
			answer = null;
			// Each page is asked for by the nextPage URL of the previous answer. The loop stops at
			// the first answer whose nextPage is null.
			DataManager.instance().getItems(this, next, 0, -1, true, false, true);
			await();
			assertTrue(answer.isRTLM);
			for (GBItem item : answer.items) ids.add(item.getId());
			next = answer.nextPage;
			pages++;
		}
		// There are three pages holding nine ids: 4 on the first page and 5 across the other two.
		assertEquals(3, pages);
		assertEquals(9, ids.size());
		// The detail screens find every loaded item of the section, in the order asked.
		ArrayList<String> asked = new ArrayList<String>(Arrays.asList(ids.get(8), ids.get(0)));
		// Asks for the last id and then the first. The assertion checks that the cache returns
		// them in that same order, not in loading order.
		List<? extends GBItem> found = DataManager.instance().getItemsFromCacheForDetails(asked, 0, -1);
		assertEquals(asked, Arrays.asList(found.get(0).getId(), found.get(1).getId()));
	}

	@Test
	public void searchAndDeactivatedAnswers() throws Exception {
		answer = null;
		// A search is the section's content URL with a q query. Its two-item answer has a null
		// nextPage, so it cannot be extended.
		DataManager.instance().getItems(this, Settings.getGbsettingsSectionsContentUrl(0) + "?q=market", 0, -1, false, false, true);
		await();
		assertEquals(2, answer.items.size());
		assertNull(answer.nextPage);

		answer = null;
		// The closed feed makes the manager call itemsNotRetrieved and raise its deactivation
		// flag. A later successful fetch of section 0 lowers the flag again.
		DataManager.instance().getItems(this, Settings.getBaseUrl() + "/feeds/closed", 0, -1, false, false, true);
		await();
		assertTrue(failed);
		assertTrue(DataManager.instance().isAppDeactivate());
		// Reset by hand because fetch only clears answer. With failed still true, await would
		// return at once.
		failed = false;
		fetch(0);
		assertFalse(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void favoritesAreAddedFoundAndDeleted() throws Exception {
		// The third photo becomes a favourite under section 1. The second photo from the same
		// answer checks that isFavorite does not match every item.
		GBItem item = fetch(1).items.get(2);
		DataManager dm = DataManager.instance();
		assertFalse(dm.isFavorite(item));
		dm.addFavorite(item, 1);
		assertTrue(dm.isFavorite(item));
		assertFalse(dm.isFavorite(answer.items.get(1)));
		dm.deleteFavorite(item);
		assertFalse(dm.isFavorite(item));
	}
}
