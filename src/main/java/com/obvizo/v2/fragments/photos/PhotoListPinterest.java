/*
 * Shows a section's photos in a Pinterest-style list inside a pull-to-refresh layout, with a
 * header cell sized to the navbar and an optional search bar header. onCreateView builds the list,
 * attaches the adapter and asks the DataManager for items, which answers through itemsRetrieved or
 * itemsNotRetrieved. Each answer replaces or extends mListItems, depending on whether a
 * pull-to-refresh, a release-to-load-more or a plain load caused it, and then notifies the wrapped
 * adapter. While the app is deactivated, a gone-fishing header replaces the search bar and the
 * list is emptied until a later successful load undoes this.
 */
package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.adapters.HeaderViewListAdapter;
import com.obvizo.v2.adapters.PhotoListPinterestAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PinterestLikeListView;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.GoneFishingCell;

import java.util.ArrayList;
import java.util.Collection;

public class PhotoListPinterest extends SearchNavbarListFragment {

	final static String TAG = PhotoListPinterest.class.getSimpleName();

	private PullToRefreshLayout pullLayout;
	/**
	 * Set when the gone-fishing header is shown; the next successful load checks it to restore the
	 * normal headers.
	 */
	private boolean appWasDeactivate = false;

	protected View touchedList;

	private PinterestLikeListView photosList;
	private GoneFishingCell mGoneFishingCell = null;

	private int marginBottom;
	/**
	 * Starts empty; cleared on a refresh or plain load and appended to on a load-more.
	 */
	private ArrayList<GBPhoto> mListItems = new ArrayList<GBPhoto>(0);

	public PhotoListPinterest() {}

	public PhotoListPinterest(int pSectionIndex, int pSubsectionIndex) {
		super(pSectionIndex, pSubsectionIndex);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The list layout is attached to the content view that the parent fragment's onCreateView
		// created.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionIndex, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionIndex, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionIndex, true);
		marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionIndex, true);
		
		// The search bar becomes the anchor when enabled, otherwise the first header cell.
		View anchorView = mSearchEnabled ? mSearchLL : mFirstCell;
		
		View firstCell = mFirstCell;
		
		Resources res = getResources();
		
		int height = res.getDimensionPixelSize(R.dimen.navbar_height);
		
		SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionIndex);
		
		// The circleband height is added only when subsections are enabled, there are more than
		// one, and the template is CIRCLEBAND; with a single subsection the header stays at the
		// navbar height.
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionIndex)
				&& Settings.getGbsettingsSectionsSubsectionsCount(mSectionIndex) > 1
				&& template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
		{
			height += res.getDimensionPixelSize(R.dimen.circleband_height);
		}
		
		firstCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		pullLayout = (PullToRefreshLayout) view.findViewById(R.id.items_list);
		photosList = (PinterestLikeListView) pullLayout.initUI(getActivity(), this,
				PullToRefreshLayout.AbsListViewType.GRIDVIEW_PHOTO_PINTEREST, marginTop, mUnderNavbar, anchorView,
				mCategoryTemplate, mSectionIndex, this);

		((RelativeLayout.LayoutParams) photosList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		// The top and bottom margins are applied as padding inside the list, not as layout
		// margins.
		photosList.setPadding(0, marginTop, 0, marginBottom);
		// The first cell goes in before the search bar, so the search bar sits below it.
		photosList.addHeaderView(firstCell);
		
		if (mSearchEnabled) {
			photosList.addHeaderView(mSearchLL);
		}

		photosList.setAdapter(new PhotoListPinterestAdapter(this, mSectionIndex));

		//Retrieving the data
		DataManager.instance().getItems(this, mSectionIndex, mSubsectionIndex, true);

		return view;
	}
	
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		
		if (appWasDeactivate) {
			unlockPinterestFromGoneFishing();
		}

		// A pull-to-refresh replaces the items, a release-to-load-more appends the new page, and
		// any other load replaces them.
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} 
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else
		{
			getmListItems().clear();
		}
		
		nextPage = container.nextPage;
		// A null nextPage means the last page was reached, so load-more is turned off.
		pullLayout.setNoMore(nextPage == null);
		
		// The raw Collection cast lets the container's items be added as photos without a
		// compile-time type check.
		getmListItems().addAll((Collection<? extends GBPhoto>) (Collection) container.items);
		
		((PhotoListPinterestAdapter)((HeaderViewListAdapter)photosList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		
		// An appended page keeps the scroll position; any other load jumps back to the top.
		if (!container.isRTLM)
		{
			photosList.resetToTop();
		}
	}
	
	@Override
	public void itemsNotRetrieved() {

		// On failure the current items stay in place unless the app is deactivated.
		if (pullLayout.isPtrRefreshed()) 
		{
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) 
		{
			pullLayout.hideReleaseToLoadMore();
		}
		
		if (DataManager.instance().isAppDeactivate()) {
			
			processPinterestGoneFishing();
		}
	}
	
		private void unlockPinterestFromGoneFishing(){

			appWasDeactivate = false;

			// Undoes processPinterestGoneFishing, putting the search bar back after the first
			// cell.
			photosList.removeHeaderView(mGoneFishingCell);

			//here we have to look if the searchbar has been added or nt
			if (mSearchEnabled) {
				photosList.addHeaderView(mSearchLL);
			}

			mGoneFishingCell = null;
		}

		private void processPinterestGoneFishing(){
			// Load-more stays off while deactivated, so no page requests come from scrolling.
			pullLayout.setNoMore(true);
			appWasDeactivate = true;

			getmListItems().clear();
			
			((PhotoListPinterestAdapter)((HeaderViewListAdapter)photosList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

			int cellBackgroundColor;

			// The cell is built only once and reused on later failures, with the section's list
			// background color plus opacity.
			if(mGoneFishingCell == null){
				cellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionIndex);
				float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionIndex);
				cellBackgroundColor = UiUtils.addOpacity(cellBackgroundColor, opacity); 
				int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionIndex);

				mGoneFishingCell = new GoneFishingCell(getActivity());
				mGoneFishingCell.initUI(getActivity(), cellBackgroundColor, borderColor, mSectionIndex);
			}

			//here we have to look if the searchbar has been added or nt
			if (mSearchEnabled) {
				photosList.removeHeaderView(mSearchLL);
			}			
			// Removing before adding keeps repeated failures from stacking the cell twice.
			photosList.removeHeaderView(mGoneFishingCell);
			photosList.addHeaderView(mGoneFishingCell);

		}	



		public ArrayList<GBPhoto> getmListItems() {
			return mListItems;
		}

		public void setmListItems(ArrayList<GBPhoto> mListItems) {
			this.mListItems = mListItems;
		}

		public void clickPhoto(int position)
		{
			Intent i = new Intent(getActivity(),PhotoDetailActivity.class);
			// The detail screen gets the whole list and the tapped position as its starting item.
			i.putParcelableArrayListExtra("items", getmListItems());
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex", mSectionIndex);
			
			//Starting the activity
			Activity activity = getActivity();
			activity.startActivity(i);
			// Sets the right-to-left swipe transition for the activity just started.
			activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}

	}
