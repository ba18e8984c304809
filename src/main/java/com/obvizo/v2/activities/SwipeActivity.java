package com.obvizo.v2.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.cells.GridHomeCell;

/**
 * The launcher: the home grid of sections as a menu behind the content; picking a section shows
 * its screen in the content and slides the menu away. Back with the menu closed opens it again.
 */
public class SwipeActivity extends FragmentActivity {

    private SwipeLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_activity);
        mSwipeLayout = (SwipeLayout) findViewById(R.id.swipe_layout);
        initMenu((GridView) findViewById(R.id.home_grid), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment f = NavigationAndDetailsFactory.createSectionFragment(SwipeActivity.this, position);
                // Null for a sound section, which has already opened its detail screen; the menu
                // stays open.
                if (f == null) return;
                // The section is shown before the menu closes, so its fragment is attached in time
                // to register a swipe listener.
                showSection(SwipeActivity.this, f);
                mSwipeLayout.closeMenu();
            }
        });
    }

    public void setSwipeAnimationListener(SwipeLayout.SwipeAnimationListener listener) {
        mSwipeLayout.setSwipeAnimationListener(listener);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only while the menu is open.
        if (mSwipeLayout.isMenuOpen()) super.onBackPressed();
        else mSwipeLayout.openMenu();
    }

    /** Fills the home grid with one cell per section, in the root grid's colours and columns. */
    static void initMenu(GridView grid, AdapterView.OnItemClickListener listener) {
        // Also used by LittleSwipeActivity; in both, cell positions are section indexes in
        // settings order.
        grid.setNumColumns(Settings.getGbsettingsRootGridColumns());
        grid.setBackgroundColor(Settings.getGbsettingsRootGridBackgroundcolor());
        grid.setAdapter(new SectionsAdapter());
        grid.setOnItemClickListener(listener);
    }

    /** Puts the section's screen in the content, at once, so it can hear the slide that follows. */
    static void showSection(FragmentActivity activity, Fragment section) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.swipe_content, section).commit();
        // commit only schedules the change; running it now attaches the fragment before the caller
        // closes the menu.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static class SectionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Settings.getGbsettingsSectionsCount();
        }

        @Override
        public Object getItem(int position) {
            // The item is its position, which is the section index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            // Only GridHomeCell views are handed to this adapter, so a recycled view can be cast.
            GridHomeCell cell = convertView != null ? (GridHomeCell) convertView : new GridHomeCell(c);
            // Called for every position, as a recycled cell may still show another section.
            cell.initUI(position);
            return cell;
        }
    }
}
