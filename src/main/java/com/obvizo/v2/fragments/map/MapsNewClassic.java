package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.MapsClassicPagerAdapter;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.views.CustomViewPager;

import java.util.ArrayList;

/**
 * Classic Maps section container hosting a view pager.
 *
 */
public class MapsNewClassic extends SimpleNavbarFragment {

    private MapsClassicPagerAdapter pagerAdapter;
    private CustomViewPager mViewPager;

    public MapsNewClassic() {
        super(0, -1);
    }

    /**
     * The subsection index is fixed at -1, so this container always covers the whole section. The
     * section index also goes into the arguments, which onCreate reads after a re-creation.
     */
    public MapsNewClassic(int sectionIndex) {
        super(sectionIndex, -1);
        Bundle args = new Bundle();
        args.putInt("sectionIndex", sectionIndex);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionIndex = getArguments().getInt("sectionIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState) {
        View v = super.onCreateView(inflater, container, savedInstantState);
        // The pager layout is inflated into the root view that the parent class built.
        inflater.inflate(R.layout.new_maps_fragment, (ViewGroup) mRootView);

        mViewPager = (CustomViewPager) v.findViewById(R.id.view_pager);
        // The adapter receives the pager itself and the back-button flag, so the pages can drive
        // switching and show their own back button.
        pagerAdapter = new MapsClassicPagerAdapter(getChildFragmentManager(), mSectionIndex, mShowBackButton, mViewPager);

        mViewPager.setAdapter(pagerAdapter);
        // The container's navbar is hidden; only the pages inside the pager show navigation.
        mNavbar.setVisibility(View.GONE);
        return v;
    }

    /**
     * Listener used by {@link com.obvizo.v2.fragments.map.MapsListClassic}.
     * <p/>
     * The implemented methods make it possible to switch between the map and the list views.
     *
     */
    public interface MapsListListener {
        /**
         * Call to toggle the map and list views.
         */
        public void toggleMapAndList();

        /**
         * Call to pass to the map fragment the array containing all places to be plotted on the map.
         *
         * @param items the places to plot
         */
        public void refreshMapPlaces(ArrayList<GBMaps> items);

    }


}
