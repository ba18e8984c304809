package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.utils.GBLog;

/**
 * Holds a section's list and the two pull indicators: "pull to refresh" above the first row and
 * "release to load more" at the bottom. A pull longer than the trigger distance asks the
 * OnRefreshListener to reload the feed or to load its next page; the fragment then closes the
 * indicator with hidePullToRefresh or hideReleaseToLoadMore.
 */
public class PullToRefreshLayout extends RelativeLayout implements PullToRefreshDelegate.OnPullListener {

	private static final String TAG = PullToRefreshLayout.class.getSimpleName();

	public enum AbsListViewType {
		LISTVIEW, GRIDVIEW_PHOTO_PINTEREST
	}

	public interface OnRefreshListener {
		/** The list was pulled down at its top and let go: reload the first page. */
		void onRefresh();

		/** The list was pulled up at its end and let go: load the next page. */
		void onLoadMore();
	}

	private AbsListView mList;
	private OnRefreshListener mListener;
	private TextView mPtrIndicator;
	private TextView mRtlmIndicator;
	private int mTrigger;
	private boolean mPtrRefreshed;
	private boolean mRtlmRefreshed;
	private boolean mNoMore;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes the list of the given type, fills this layout with it and returns it. For LISTVIEW it
	 * also adds the header rows: the owner's spacer cell, then topView when it is another view
	 * (the search bar). The spacer is as tall as the navbar when the list lies under the navbar,
	 * plus the category band.
	 */
	public AbsListView initUI(Activity a, SearchNavbarListFragment owner, AbsListViewType type, int marginTop,
			boolean underNavbar, View topView, SettingsConstants.CategoryTemplate categoryTemplate, int sectionIndex,
			OnRefreshListener listener) {
		mListener = listener;
		// One value is both the distance that triggers a load and the height of each indicator.
		mTrigger = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_trigger);
		switch (type) {
			case LISTVIEW:
				PullToRefreshListView list = new PullToRefreshListView(a);
				list.initUI(this);
				// Lets rows draw into the list's padding rather than being cut off at it.
				list.setClipToPadding(false);
				View firstCell = owner.getFirstCell();
				// Stays 0 when the list is not under the navbar: the spacer row is still added but
				// takes no height.
				int height = 0;
				if (underNavbar) {
					height = getResources().getDimensionPixelSize(R.dimen.navbar_height);
					if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
						height += getResources().getDimensionPixelSize(R.dimen.circleband_height);
					}
				}
				firstCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				list.addHeaderView(firstCell);
				// The owner may pass the spacer itself as topView; it is added as a header only
				// once.
				if (topView != firstCell) {
					list.addHeaderView(topView);
				}
				mList = list;
				break;
			case GRIDVIEW_PHOTO_PINTEREST:
				// The photos fragment adds its header rows itself.
				PullToRefreshStaggeredGridView grid = new PullToRefreshStaggeredGridView(a);
				grid.initUI(this, marginTop, Settings.getGbsettingsSectionsNavbarEffect(sectionIndex));
				grid.setClipToPadding(false);
				mList = grid;
				break;
		}
		// Index 0 puts the list beneath the indicators, which are added after it and so drawn on
		// top.
		addView(mList, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int textColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionIndex);
		mPtrIndicator = indicator(a, R.string.pull_to_refresh, textColor);
		RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTrigger);
		top.addRule(ALIGN_PARENT_TOP);
		addView(mPtrIndicator, top);
		mRtlmIndicator = indicator(a, R.string.release_to_load_more, textColor);
		RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTrigger);
		bottom.addRule(ALIGN_PARENT_BOTTOM);
		// Lifts the bottom indicator by the section's bottom margin.
		bottom.bottomMargin = Settings.getGbsettingsSectionsMarginBottom(sectionIndex, true);
		addView(mRtlmIndicator, bottom);
		return mList;
	}

	private TextView indicator(Context c, int text, int color) {
		TextView t = new TextView(c);
		t.setText(text);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		// Indicators start hidden and show only during a pull or a load.
		t.setVisibility(View.GONE);
		return t;
	}

	@Override
	public void onPullMove(float movement, float offset, boolean isPTR) {
		if (isPTR) {
			// While a refresh waits, later pulls leave the "loading" indicator where it is.
			if (mPtrRefreshed) return;
			// The indicator follows the finger just above the first row.
			mPtrIndicator.setVisibility(movement > 0 ? View.VISIBLE : View.GONE);
			mPtrIndicator.setText(movement >= mTrigger ? R.string.release_to_refresh : R.string.pull_to_refresh);
			// Slides down at half the finger's speed, starting one trigger height above offset;
			// e.g. offset 0, trigger 100, pulled 60 gives Y -70.
			mPtrIndicator.setTranslationY(offset + movement / 2 - mTrigger);
		} else {
			// After the last page, mNoMore keeps the bottom indicator hidden and no load starts.
			if (mRtlmRefreshed || mNoMore) return;
			mRtlmIndicator.setVisibility(movement > 0 ? View.VISIBLE : View.GONE);
			mRtlmIndicator.setText(movement >= mTrigger ? R.string.release_to_load_more : R.string.pull_to_load_more);
		}
	}

	@Override
	public void onPullUp(float movement, boolean isPTR) {
		if (isPTR) {
			if (mPtrRefreshed) return;
			// Let go short of the trigger: nothing loads and the indicator hides.
			if (movement < mTrigger) {
				mPtrIndicator.setVisibility(View.GONE);
				return;
			}
			// Set before onRefresh, so moves and lifts during the load are ignored until
			// hidePullToRefresh.
			mPtrRefreshed = true;
			mPtrIndicator.setText(R.string.loading);
			// Until the answer comes it stays where the first row starts, below the spacer row.
			mPtrIndicator.setTranslationY(getListY() + mList.getChildAt(0).getBottom());
			mListener.onRefresh();
		} else {
			if (mRtlmRefreshed || mNoMore) return;
			if (movement < mTrigger) {
				mRtlmIndicator.setVisibility(View.GONE);
				return;
			}
			// Set before onLoadMore, so further pulls at the end are ignored until
			// hideReleaseToLoadMore.
			mRtlmRefreshed = true;
			mRtlmIndicator.setText(R.string.loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public float getListY() {
		return mList.getTop();
	}

	@Override
	public float getFirstChildY() {
		// With no rows, the first row's Y counts as 0.
		return mList.getChildCount() > 0 ? mList.getChildAt(0).getTop() : 0;
	}

	@Override
	public void onMove(int index) {
	}

	/** @return true while a pull to refresh waits for its answer */
	public boolean isPtrRefreshed() {
		return mPtrRefreshed;
	}

	/** @return true while a load more waits for its answer */
	public boolean isRtlmRefreshed() {
		return mRtlmRefreshed;
	}

	public void hidePullToRefresh(boolean success) {
		// Clearing the flag lets the next pull refresh again; it is cleared on failure as well.
		mPtrRefreshed = false;
		mPtrIndicator.setVisibility(View.GONE);
		if (!success) {
			GBLog.w(TAG, "Refresh failed");
		}
	}

	public void hideReleaseToLoadMore() {
		mRtlmRefreshed = false;
		mRtlmIndicator.setVisibility(View.GONE);
	}

	/** With noMore set (last page reached, or app deactivated) a pull at the end loads nothing. */
	public void setNoMore(boolean noMore) {
		// This does not hide an indicator that is already showing.
		mNoMore = noMore;
	}
}
