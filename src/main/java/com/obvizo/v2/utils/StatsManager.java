package com.obvizo.v2.utils;

import com.obvizo.v2.models.GBItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the app's statistics: page views, events, favourites and viewed items. The analytics
 * service itself is not part of the app; each record goes to the log.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();

	/**
	 * Keys are section id and item id joined by "/", so one item counts once per section, for this
	 * object's life only.
	 */
	private final Set<String> mViewedItems = new HashSet<String>();

	public void trackPageView(String pageName) {
		GBLog.i(TAG, "page " + pageName);
	}

	public void trackEvent(String category, String action, String label) {
		GBLog.i(TAG, "event " + category + "/" + action + "/" + label);
	}

	public void trackItemFavorite(GBItem item, String sectionId, String imageUrl) {
		GBLog.i(TAG, "favorite " + item.getId() + " section " + sectionId + " image " + imageUrl);
	}

	/**
	 * Records an item as viewed the first time it is shown in a section.
	 *
	 * @return true when the item was new to the list
	 */
	public boolean checkListAndAddItemForStats(GBItem item, String imageUrl, String sectionId) {
		// Set.add returns false for a key already there, so a repeat view is neither logged nor
		// reported as new.
		boolean added = mViewedItems.add(sectionId + "/" + item.getId());
		if (added) {
			GBLog.i(TAG, "viewed " + item.getId() + " section " + sectionId + " image " + imageUrl);
		}
		return added;
	}
}
