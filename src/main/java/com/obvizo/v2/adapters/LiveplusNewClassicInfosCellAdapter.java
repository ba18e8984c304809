/*
 * Feeds a view pager with LivePlusNewClassicCell pages, one per track, or a single empty page when
 * there are no tracks. The last page is the current song: it is tagged, its play button calls back
 * into the fragment, and it is held in mCurrentSongCell, while earlier pages hide the button.
 * Playing and loading state is stored by refreshCurrentSongCellUI and applied again whenever a
 * page is built, so a rebuilt current-song cell starts in the right state. refresh replaces the
 * tracks, stops the current cell spinning and updates duration and image of pages already built.
 */
package com.obvizo.v2.adapters;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.LivePlusNewClassicCell;

import java.util.ArrayList;
import java.util.List;

public class LiveplusNewClassicInfosCellAdapter extends PagerAdapter {

    private static final String TAG = LiveplusNewClassicInfosCellAdapter.class.getSimpleName();
    /**
     * Marks the current-song page so destroyItem can tell it from the others.
     */
    private final String currentSongCellTag = "firstView";
    private LivePlusNewClassicCell mCurrentSongCell;
    private List<GBLivePlus> mItems;
    private List<View> mViews;
    private int mBackgroundColor = 0;
    private int mPlayerColor;
    private int mInfosColor;
    private int mInfosSize;
    private Typeface mInfosTypeface;
    private LivePlusRadioNewClassic livePlusFragment;
    private boolean mIsPlaying;
    private boolean mIsLoading;

    public LiveplusNewClassicInfosCellAdapter(LivePlusRadioNewClassic fragment, int playerColor, int textSize, Typeface textTypeface) {
        super();
        livePlusFragment = fragment;
        mItems = new ArrayList<GBLivePlus>();
        mViews = new ArrayList<View>();
        mPlayerColor = playerColor;
        mIsPlaying = false;
        mIsLoading = false;

        mInfosTypeface = textTypeface;
        mInfosSize = textSize;
        // Info text uses the player colour at 40% opacity.
        mInfosColor = playerColor;
        float opacity = 0.4f;
        mInfosColor = UiUtils.addOpacity(mInfosColor, opacity);
    }

    public void refresh(List<GBLivePlus> pItems) {
        // Clear previous datas.
        mItems.clear();
        mItems.addAll(pItems);
        // Null when the current-song page has not been built yet or was destroyed.
        if(mCurrentSongCell != null) {
            mCurrentSongCell.stopSpinning();
        }

        // Refresh
        for (int i = 0; i < mItems.size() && i < mViews.size(); i++) {
            View vSaved = mViews.get(i);
            if (vSaved == null)
                continue;
            TextView duration = (TextView) vSaved.findViewById(R.id.liveplus_cell_duration);
            duration.setText(Utils.secondsToTimer(mItems.get(i).getDuration()));

            ImageView mImage = (ImageView) vSaved.findViewById(R.id.liveplus_cell_jacket_picture);
            DataManager.instance().loadItemImage(mItems.get(i).getSongImage(), mImage, BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.live_plus_default_thumb_retina), true, false, false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the tagged page clears mCurrentSongCell; other pages carry no tag, hence the null
        // check before equals.
        if(((View) object).getTag() != null && ((View) object).getTag().equals(currentSongCellTag)) {
            mCurrentSongCell.stopSpinning();
            mCurrentSongCell = null;
            GBLog.d(TAG, "destroying item");
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With no tracks one page still exists, so the play button stays reachable.
        return mItems.size() == 0 ? 1 : mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LivePlusNewClassicCell v = new LivePlusNewClassicCell(container.getContext());
        if(mItems.size() != 0) {
            v.initUI(mBackgroundColor,mPlayerColor,mInfosColor,mInfosSize,mInfosTypeface,mItems.get(position), this);
        } else {
            v.initUI(mBackgroundColor,mPlayerColor,mInfosColor,mInfosSize,mInfosTypeface,null, this);
        }
        container.addView(v);

        // Example: with 3 tracks, pages 0 and 1 hide the play button and page 2 is the current
        // song; with no tracks, page 0 is.
        if(position != getCount()-1) {
            v.getPlayButton().setVisibility(View.INVISIBLE);
        } else {
            v.setTag(currentSongCellTag);
            v.getPlayButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    livePlusFragment.onPlayClicked();
                }
            });
            mCurrentSongCell = v;
        }
        // Applies the stored state to the current cell, which may be the one just made.
        refreshCurrentSongCellUI(mIsPlaying,mIsLoading);

        // Positions not made yet are held by null, so the view lands at its own position.
        while (mViews.size() < position)
            mViews.add(null);
        if (mViews.size() > position)
            mViews.remove(position);
        try {
            mViews.add(position, v);
        } catch (Exception ex) {
            GBLog.w(TAG, ex.getMessage());
        }

        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The state is kept even when no current cell exists, so the next one built picks it up.
     */
    public  void refreshCurrentSongCellUI(boolean isPlaying, boolean isLoading ) {
        mIsPlaying = isPlaying;
        mIsLoading = isLoading;
        if(mCurrentSongCell != null) {
            mCurrentSongCell.refreshUI(isPlaying, isLoading);
        }
    }
}
