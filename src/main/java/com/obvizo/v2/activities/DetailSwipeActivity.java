package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Base of the detail screens that page through a section's items, one fragment per item:
 * subclasses give the pages ({@link #newFragment}, {@link #nbFragments}) and set {@link #mPager}
 * from their layout. {@link #mFragList} holds the pages alive in the pager, by position.
 */
public abstract class DetailSwipeActivity extends FragmentActivity {

    protected ViewPager mPager;
    protected DetailPagerAdapter mPagerAdapter;
    /**
     * Weak references, so this map never keeps a page alive once the pager has dropped it.
     */
    protected SparseArray<WeakReference<Fragment>> mFragList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragList = new SparseArray<WeakReference<Fragment>>();
        mPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
    }

    protected abstract Fragment newFragment(int position);

    protected abstract int nbFragments();

    /** Pages over newFragment/nbFragments; getItem hands back the live page when there is one. */
    protected class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A page that is still alive is handed back instead of a duplicate being built.
            WeakReference<Fragment> live = mFragList.get(position);
            if (live != null && live.get() != null) return live.get();
            return newFragment(position);
        }

        @Override
        public int getCount() {
            return nbFragments();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may restore a page from saved state without calling getItem, so every page is
            // recorded here.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mFragList.put(position, new WeakReference<Fragment>(f));
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super destroys the page, so getItem never returns a page that is
            // being destroyed.
            mFragList.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
