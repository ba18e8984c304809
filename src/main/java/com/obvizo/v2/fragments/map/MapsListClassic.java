/*
 * Shows one map section's places as a pull-to-refresh list and keeps the map page in step with it.
 * After the view is built it asks DataManager for the section's items, passing itself as the
 * receiver for the result. The result arrives in itemsRetrieved, which replaces or appends to
 * mPlacesList, refreshes the adapter and hands the same list object to the listener so the map can
 * plot it. The listener is the only link back to the pager, so it may be absent until setListener
 * supplies it. A tapped row opens the detail activity with every loaded id and the chosen index.
 */
package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.adapters.MapsListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List view for GBMap cover.
 *
 */
public class MapsListClassic extends SearchNavbarListFragment {

    private static final String TAG = MapsListClassic.class.getSimpleName();

    /**
     * Null when built through the no-argument constructor until the pager hands it over, so every
     * call through it is guarded.
     */
    private MapsNewClassic.MapsListListener mListener;

    private ListView placesList;
    private PullToRefreshLayout pullLayout;
    private MapsListClassicAdapter adapter;
    private ArrayList<GBMaps> mPlacesList = new ArrayList<>();

    public MapsListClassic() {
    }

    /**
     * The indexes also go into the arguments so onCreate can restore them after the framework
     * re-creates the fragment through the no-argument constructor.
     */
    public MapsListClassic(int sectionIndex, int subsectionIndex, MapsNewClassic.MapsListListener listener) {
        super(sectionIndex, subsectionIndex);

        mListener = listener;
        Bundle args = new Bundle();
        args.putInt("sectionIndex", sectionIndex);
        args.putInt("subsectionIndex", subsectionIndex);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the indexes, because a re-created instance never ran the constructor that
            // set them.
            mSectionIndex = getArguments().getInt("sectionIndex");
            mSubsectionIndex = getArguments().getInt("subsectionIndex");
        }
    }

    /** The pager hands its pages the listener again when the framework has re-created them. */
    public void setListener(MapsNewClassic.MapsListListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState) {
        final View v = super.onCreateView(inflater, container, savedInstantState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        mNavbar.removeLeftButtons();

        // With search enabled the search bar row leads the list, so no top margin is applied and
        // the search bar becomes the top view; otherwise the section's margin is used and the
        // first cell is the top view.
        int marginTop = (mSearchEnabled) ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionIndex, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionIndex, true);
        View topView = (mSearchEnabled) ? mSearchLL : mFirstCell;
        if (mSearchEnabled) {
            mSearchLL.setVisibility(View.GONE);
        }

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        placesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 
        		marginTop, mUnderNavbar, topView, mCategoryTemplate, mSectionIndex, this);
        placesList.setPadding(0, marginTop, 0, marginBottom);

        // The adapter is built with this fragment, and is refreshed from mPlacesList by
        // notifyDataSetChanged in itemsRetrieved.
        adapter = new MapsListClassicAdapter(this, mSectionIndex);     	       
        placesList.setAdapter(adapter);

        // The right navbar button switches the pager between map and list; it does nothing until a
        // listener is set.
        mNavbar.addRightButton(CommonNavbarButton.createOkButton(getActivity(), mSectionIndex), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.toggleMapAndList();
                }
            }
        });

        placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Header rows (and the search bar when enabled) precede the items
                int itemPosition = (mSearchEnabled) ? position -2 : position -1;
                Settings.getGbsettingsSectionDetailTemplate(mSectionIndex);

                // The detail activity gets every loaded id plus the tapped index. For example,
                // with search enabled a tap on position 3 gives index 1, the second item.
                Intent i = new Intent(MapsListClassic.this.getActivity(), MapsDetailClassicActivity.class);

                int nbItems = getmListItems().size();

                ArrayList<String> ids = new ArrayList<String>(nbItems);
                for (int j = 0; j < nbItems; j++) {
                    ids.add(getmListItems().get(j).getId());
                }
                i.putStringArrayListExtra("items", ids);
                i.putExtra("subsectionIndex", mSubsectionIndex);
                i.putExtra("selectedItem", itemPosition);
                i.putExtra("sectionIndex", mSectionIndex);
                Activity a = getActivity();
                GBLog.w(TAG, a.getClass().getName());
                a.startActivity(i);
                a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });

        // Starts the first load; the outcome comes back through itemsRetrieved or
        // itemsNotRetrieved below.
        DataManager.instance().getItems(this, mSectionIndex, mSubsectionIndex, true);

        
        
        return v;
    }

    @Override
    public void itemsNotRetrieved() {

        // Closes whichever loading indicator started the request; false tells the pull-to-refresh
        // header the refresh did not succeed.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // When the app is deactivated, loading more is switched off and the list shows the
        // gone-fishing state; itemsRetrieved undoes that state.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(placesList);
        }
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {

        unlockFromGoneFishing(placesList, adapter);

        // A pull-to-refresh replaces the list and a load-more appends to it. A plain load clears
        // the list unless the container is marked as a load-more result.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmListItems().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else {
            if (!container.isRTLM) {
                getmListItems().clear();
            }
        }

        nextPage = container.nextPage;
        // A null next page means the last page was reached, so load-more is switched off.
        pullLayout.setNoMore(nextPage == null);

        // The items are cast through a raw Collection to add them as GBMaps.
        getmListItems().addAll((Collection<? extends GBMaps>) (Collection) container.items);
        adapter.notifyDataSetChanged();

        // Only on a fresh first page: shows the search bar, then scrolls so row 1 sits y pixels
        // from the top. y is the circle-band height for the CIRCLEBAND template and 0 otherwise.
        if (!container.isRTLM && mSearchEnabled) {
            mSearchLL.setVisibility(View.VISIBLE);
            int y = 0;
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                y += getResources().getDimensionPixelSize(R.dimen.circleband_height);
            }
            placesList.setSelectionFromTop(1, y);
        }

        if (mListener != null) {
            // Passes the list object itself, so the map receives the same instance this fragment
            // keeps filling.
            mListener.refreshMapPlaces(mPlacesList);
        }
    }

    public ArrayList<GBMaps> getmListItems() {
        return mPlacesList;
    }


}
