package com.obvizo.v2.data;

import com.obvizo.v2.models.GBItem;

import java.util.List;

/**
 * The answers of the data layer: the listener types its callers implement and the page of items
 * a feed request gives.
 */
public interface IDataManager {

	interface ItemsListener {
		void itemsRetrieved(IDataManager.ItemsContainer container);

		void itemsNotRetrieved();
	}

	interface ImageListener {
		void imageRetrieved(String photoId, String absoluteUrl);
	}

	/**
	 * One page of a feed. isRTLM marks a "release to load more" page to append; a null nextPage
	 * marks the last page.
	 */
	class ItemsContainer {
		/**
		 * InternalLinksManager loops over items without a null check, so a retrieved container has
		 * to carry a non-null list, even if empty.
		 */
		public List<GBItem> items;
		public boolean isRTLM;
		public String nextPage;
	}
}
