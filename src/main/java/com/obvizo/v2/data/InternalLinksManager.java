package com.obvizo.v2.data;

import com.obvizo.v2.models.GBItem;

/**
 * Tells whether a link points into the app's content: a link to the backend is looked for among
 * the items of the sections, the link's own section first.
 */
public class InternalLinksManager {

	public interface InternalLinksListener {
		void internalLinkNotFound(String invalidUrl);

		void internalLinkFound(GBItem item, int sectionIndex);
	}

	private static InternalLinksManager sInstance;

	public static synchronized InternalLinksManager instance() {
		if (sInstance == null) sInstance = new InternalLinksManager();
		return sInstance;
	}

	/**
	 * @return true when url is on the backend; l then hears the item whose URL it is and its
	 * section, or that no item has it
	 */
	public boolean isInternalLinkMatched(String url, InternalLinksListener l, int sectionIndex) {
		// The slash after the base URL keeps a host that only begins with the base text from
		// counting as internal.
		if (!url.startsWith(Settings.getBaseUrl() + "/")) return false;
		search(url, l, sectionIndex, 0);
		return true;
	}

	/** Looks for url in the n-th section counted from first, then in the following ones. */
	private void search(final String url, final InternalLinksListener l, final int first, final int n) {
		int count = Settings.getGbsettingsSectionsCount();
		if (n >= count) {
			l.internalLinkNotFound(url);
			return;
		}
		// The search wraps round. With first 2 and 4 sections it tries 2, 3, 0 and 1, then reports
		// not found when n reaches 4.
		final int section = (first + n) % count;
		// A section without a feed is skipped and does not count as a failed lookup.
		if (Settings.getGbsettingsSectionsContentUrl(section) == null) {
			search(url, l, first, n + 1);
			return;
		}
		// The next section is asked only from inside this answer, so sections are fetched one at a
		// time and the chain ends in one found or one not-found.
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				for (GBItem item : container.items) {
					if (url.equals(item.getUrl())) {
						l.internalLinkFound(item, section);
						return;
					}
				}
				search(url, l, first, n + 1);
			}

			@Override
			public void itemsNotRetrieved() {
				// A failed fetch moves on like an empty one, so one broken feed does not stop the
				// search.
				search(url, l, first, n + 1);
			}
		}, section, -1, false);
	}
}
