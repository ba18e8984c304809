/*
 * Holds the two fixed pages of a maps screen in a fragment pager: the map at position 0 and the
 * place list at position 1. The adapter is the listener of both fragments, forwarding place lists
 * to the map and switching the pager between the pages on request. Both fragment references are
 * set whenever the pager asks for a page, whether the fragment is newly created or restored.
 */
package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.map.MapSingleClassic;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsNewClassic;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class MapsClassicPagerAdapter extends FragmentPagerAdapter implements MapsNewClassic.MapsListListener {

    private int mSectionIndex;
    private boolean mShowBackButton;
    private ViewPager mViewPager;
    /**
     * Null until the map page exists; place updates sent before then are dropped.
     */
    private MapSingleClassic mapFragment;
    private MapsListClassic listFragment;

    public MapsClassicPagerAdapter(FragmentManager fm, int sectionIndex, boolean showBackButton, ViewPager vp) {
        super(fm);
        mSectionIndex = sectionIndex;
        mShowBackButton = showBackButton;
        mViewPager = vp;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the fragment manager only for a position that has no fragment yet; creating
        // one also stores its reference.
        GBLog.d("Fragment pager",   "instantiate fragment");
        Fragment f = null;
        if(position == 0)
            f = instantiateMapFragment();
        else
            f = instantiateListFragment();
        return f;
    }

    /**
     * After a re-creation the fragment manager hands back the saved pages without getItem, so the
     * references and the pages' listener are taken here too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            mapFragment = (MapSingleClassic) f;
            mapFragment.setListener(this);
        } else {
            listFragment = (MapsListClassic) f;
            listFragment.setListener(this);
        }
        return f;
    }

    private Fragment instantiateMapFragment() {
        mapFragment = new MapSingleClassic(mSectionIndex,this, mShowBackButton);
        return mapFragment;
    }

    private Fragment instantiateListFragment() {
        listFragment = new MapsListClassic(mSectionIndex, -1, this);
        return listFragment;
    }

    @Override
    public void refreshMapPlaces(ArrayList<GBMaps> items) {
        if(mapFragment != null)
            mapFragment.refreshPlaces(items);
    }

    @Override
    public void toggleMapAndList() {
        // Smooth-scrolls to whichever page is not shown, from the map to the list and back.
        if(mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1, true);
        } else {
            mViewPager.setCurrentItem(0, true);
        }
    }
}
