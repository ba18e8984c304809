/*
 * Runs the section menu on a SlidingPaneLayout. onCreate fills the home grid and opens the pane,
 * and a tap builds the section's fragment, puts it in the content and closes the pane. Back either
 * leaves the screen or reopens the pane.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.R;

/**
 * The launcher on a support SlidingPaneLayout: a narrow home grid pane beside the content, which
 * slides over it when a section is picked. Back with the pane closed opens it again.
 */
public class LittleSwipeActivity extends FragmentActivity {

    private SlidingPaneLayout mPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.little_swipe_activity);
        mPane = (SlidingPaneLayout) findViewById(R.id.little_swipe_layout);
        SwipeActivity.initMenu((GridView) findViewById(R.id.home_grid), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment f = NavigationAndDetailsFactory.createSectionFragment(LittleSwipeActivity.this, position);
                // Sound sections return null and open their first item's detail instead, so the
                // pane stays as it is.
                if (f == null) return;
                SwipeActivity.showSection(LittleSwipeActivity.this, f);
                mPane.closePane();
            }
        });
        // The screen starts with the grid shown.
        mPane.openPane();
    }

    /**
     * Sets the pane's single slide listener, replacing any listener set before.
     */
    public void setLittleSwipeAnimationListener(SlidingPaneLayout.PanelSlideListener listener) {
        mPane.setPanelSlideListener(listener);
    }

    @Override
    public void onBackPressed() {
        if (mPane.isOpen()) super.onBackPressed();
        else mPane.openPane();
    }
}
