package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.GoneFishingCell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A section's list screen under its navbar: a spacer first cell, a search bar (when the section
 * has search on) that reloads the list with the items matching the typed words, pull to refresh
 * and load more of the next page, and the gone-fishing cell that replaces the items while the
 * app is deactivated. Subclasses make the list and take the pages in itemsRetrieved.
 */
public abstract class SearchNavbarListFragment extends SimpleNavbarFragment
		implements IDataManager.ItemsListener, PullToRefreshLayout.OnRefreshListener {

	private static final String TAG = SearchNavbarListFragment.class.getSimpleName();

	protected boolean mSearchEnabled;
	/** The search bar, a header row of the list. */
	protected View mSearchLL;
	/** Spacer header row keeping the first item below the navbar. */
	protected View mFirstCell;
	/** The list lies under the navbar (the content box starts at the top of the screen). */
	protected boolean mUnderNavbar = true;
	protected SettingsConstants.CategoryTemplate mCategoryTemplate;
	/** URL of the feed's next page, null on the last page. */
	protected String nextPage;

	private EditText mSearchText;
	/** Words searched for, null when the whole feed is shown. */
	private String mQuery;
	private GoneFishingCell mGoneFishingCell;

	/**
	 * Defaults to section 0 and subsection -1.
	 */
	public SearchNavbarListFragment() {
		super(0, -1);
	}

	public SearchNavbarListFragment(int sectionIndex, int subsectionIndex) {
		super(sectionIndex, subsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mSearchEnabled = Settings.getGbsettingsSectionsSearchEnabled(mSectionIndex);
		mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionIndex);
		mFirstCell = new View(getActivity());
		// Inflated with no parent because it only goes into the list as a header view.
		mSearchLL = inflater.inflate(R.layout.search_bar, null, false);
		mSearchText = (EditText) mSearchLL.findViewById(R.id.search_text);
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView t, int actionId, KeyEvent event) {
				// Only the keyboard's search key runs a search. Other actions return false so
				// their default handling goes on.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
				search(t.getText().toString());
				return true;
			}
		});
		return v;
	}

	public View getFirstCell() {
		return mFirstCell;
	}

	/** Shows the first page of the items holding words (all the items when words is blank). */
	private void search(String words) {
		// Null or blank words clear the query, so searching nothing shows the whole feed again. "
		// cat " searches "cat".
		mQuery = (words == null || words.trim().length() == 0) ? null : words.trim();
		GBLog.d(TAG, "search " + mQuery);
		// Reloads from the first page, dropping what was loaded before.
		onRefresh();
	}

	/** The section's feed, narrowed to the search words when there are some. */
	private String feedUrl() {
		String url = Settings.getGbsettingsSectionsContentUrl(mSectionIndex);
		// A null content URL is returned as it is.
		if (mQuery == null || url == null) return url;
		try {
			// Appends to an existing query with "&", else starts one with "?". For example,
			// "feed?p=1" with "a b" gives "feed?p=1&q=a+b".
			return url + (url.contains("?") ? "&" : "?") + "q=" + URLEncoder.encode(mQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	@Override
	public void onRefresh() {
		// Goes through feedUrl, so a pull to refresh keeps the current search.
		DataManager.instance().getItems(this, feedUrl(), mSectionIndex, mSubsectionIndex, false, false, true);
	}

	@Override
	public void onLoadMore() {
		// On the last page the load ends at once through itemsNotRetrieved, as if nothing came
		// back.
		if (nextPage == null) {
			itemsNotRetrieved();
			return;
		}
		DataManager.instance().getItems(this, nextPage, mSectionIndex, mSubsectionIndex, true, false, true);
	}

	/**
	 * Shows the gone-fishing cell in place of the items (the list gets an adapter of that one
	 * cell) and takes the search bar off; unlockFromGoneFishing undoes it.
	 */
	protected void processGoneFishing(ListView list) {
		// The cell is built once and kept until unlockFromGoneFishing, so a repeated call reuses
		// it.
		if (mGoneFishingCell == null) {
			int cellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionIndex),
					Settings.getGbsettingsSectionsListbackgroundopacity(mSectionIndex));
			int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionIndex);
			mGoneFishingCell = new GoneFishingCell(getActivity());
			mGoneFishingCell.initUI(getActivity(), cellBackgroundColor, borderColor, mSectionIndex, list);
		}
		// Removed only when search is on, matching where unlockFromGoneFishing adds it back.
		if (mSearchEnabled) {
			list.removeHeaderView(mSearchLL);
		}
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				// The gone-fishing row cannot be clicked.
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Always the same view. The adapter has a single row, so the view is never asked
				// for twice at once.
				return mGoneFishingCell;
			}
		});
	}

	/** Gives the list its items' adapter and its search bar back after processGoneFishing. */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		// Does nothing unless gone fishing is shown, so the search header is never added twice.
		if (mGoneFishingCell == null) return;
		// Cleared so that the next processGoneFishing builds the cell again from the current
		// settings.
		mGoneFishingCell = null;
		if (mSearchEnabled) {
			list.addHeaderView(mSearchLL);
		}
		list.setAdapter(adapter);
	}
}
