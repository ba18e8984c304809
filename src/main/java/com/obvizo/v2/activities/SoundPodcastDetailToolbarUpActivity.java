/*
 * Shows a swipeable pager of podcast sounds with a mini player, and puts the item toolbar inside
 * the navbar itself. It has only a back button, since the toolbar stays in the navbar and needs no
 * overflow toggle. Each page change runs setCurrentSound, which loads the sound into the player,
 * sets rewind and forward by position, and refreshes the toolbar's favorite, comment and like
 * buttons. Like and unlike replies update the shared liked-state list and redraw the like button
 * for the page currently shown.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarUpActivity extends SoundPodcastNewDetailActivity {

	/**
	 * Toolbar built in code and placed in the navbar; setCurrentSound updates its buttons on every
	 * page change.
	 */
	ArticleDetailToolbarUp mTb;

	/**
	 * Packs the sound list, the selected index and the section index into the intent under fixed
	 * keys; nothing else is passed to the new screen.
	 */
	public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, int sectionIndex)
	{
		Intent i = new Intent(from, SoundPodcastDetailToolbarUpActivity.class);
		i.putParcelableArrayListExtra("items", sounds);
		i.putExtra("selectedItem", selectedSound);
		i.putExtra("sectionIndex", sectionIndex);
		from.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// LAYOUT
		this.setContentView(R.layout.sound_podcast_detail_toolbarup_activity);



		// EXTRA INITIALIZATION
		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(this, mSectionIndex, -1);

		// Back button
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(SoundPodcastDetailToolbarUpActivity.this, mSectionIndex);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTb = new ArticleDetailToolbarUp(SoundPodcastDetailToolbarUpActivity.this);
		mTb.initUI(SoundPodcastDetailToolbarUpActivity.this, mSectionIndex, this);
		// Attaches the toolbar to the navbar right after it is built, before the like setup and
		// the first setCurrentSound call.
		nb.addToolbar(mTb, false, false);
		if(mTb.isLikeButtonVisible())
			launchLikeInit();

		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex), 
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex));
		background.setImageDrawable(backgroundDrawable);
		// PLAYER INITIALIZATION
		mPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
		mPlayer.initUI(SoundPodcastDetailToolbarUpActivity.this, Color.BLUE, Color.GRAY);
		mPlayer.setListener(this);



		// TABS INITIALIZATION
		mPager = (ViewPager) findViewById(R.id.viewpager);

		mPager.setAdapter(mPagerAdapter);
		// The page listener is attached further down, so this jump fires no onPageSelected, and
		// the first sound is set up explicitly.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;
		setCurrentSound(mSelectedIndex);

		// Stats record for the first page; the listener adds a page view and this record only for
		// later page changes.
		GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
				mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) { 
				SoundPodcastDetailToolbarUpActivity.this.setCurrentSound(position);

				GBApplication.mStatsManager.trackPageView("PodcastDetail");
				GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 

			}

			@Override
			public void onPageScrollStateChanged(int state) {  }
		});
	}

	/**
	 * Makes the sound at position current. shouldAutoplay is read once and reset, so each call
	 * that should start playback needs it set to true first. With 4 sounds, position 0 disables
	 * rewind and position 3 disables forward.
	 */
	public void setCurrentSound(int position){
		currentPosition = position;
		GBSound s = mSounds.get(position);

		if(s != null) {
			mPlayer.songChanged(s, shouldAutoplay);
		}

		shouldAutoplay = false;

		mPlayer.setRewindEnabled(position != 0);
		mPlayer.setForwardEnabled(position != mSounds.size() - 1);

		mTb.setFavoriteSelected(DataManager.instance().isFavorite(s));
		mTb.showCommentButtonUsingVisibilityGone(s.isCommentsEnabled(), 0);
		mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);

	}

	@Override
	public void onLikeSuccess() {
		// Marks the liked sound, which may no longer be the page shown when the reply arrives.
		setItemLikedOnList(mLikePosition,true);
		// Redraws for the visible page, which may no longer be the one that was liked.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showLikeStatus(SoundPodcastDetailToolbarUpActivity.this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(SoundPodcastDetailToolbarUpActivity.this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// Clears the liked flag at the position the unlike was sent for.
		setItemLikedOnList(mLikePosition,false);
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showUnlikeStatus(SoundPodcastDetailToolbarUpActivity.this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(SoundPodcastDetailToolbarUpActivity.this, false);
	}
}
