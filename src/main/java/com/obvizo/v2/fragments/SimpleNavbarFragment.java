package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * A section's screen: the section's navbar over a content box that subclasses fill. On its own
 * it is the empty screen of a section.
 */
public class SimpleNavbarFragment extends Fragment {

    protected int mSectionIndex;
    protected int mSubsectionIndex;
    protected View mRootView;
    protected CommonNavbar mNavbar;
    protected boolean mShowBackButton;

    /**
     * The indexes pick the section settings used for the background colour and the navbar.
     */
    public SimpleNavbarFragment(int sectionIndex, int subsectionIndex) {
        mSectionIndex = sectionIndex;
        mSubsectionIndex = subsectionIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here. The returned view is added to container by the fragment manager.
        mRootView = inflater.inflate(R.layout.simple_navbar_fragment, container, false);
        // The colour is read from the settings each time the view is made.
        mRootView.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex));
        mNavbar = (CommonNavbar) mRootView.findViewById(R.id.navbar);
        mNavbar.initUI(getActivity(), mSectionIndex, mSubsectionIndex);
        return mRootView;
    }

    /** The box under the navbar that holds the screen's own views. */
    protected ViewGroup getContentView() {
        // Only valid after onCreateView, since mRootView is null before it.
        return (ViewGroup) mRootView.findViewById(R.id.navbar_fragment_content);
    }

    /** Shows a back button at the navbar's left that acts as the device's back key. */
    protected void showBackButton(boolean show) {
        // Left buttons are cleared first, so repeated calls never stack back buttons, and show
        // false only removes them.
        mNavbar.removeLeftButtons();
        if (!show) return;
        mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionIndex), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
