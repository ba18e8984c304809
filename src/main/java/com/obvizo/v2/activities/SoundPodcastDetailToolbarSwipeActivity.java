/*
 * Shows a swipeable pager of podcast sounds with a mini player, and keeps the item toolbar in a
 * sliding menu that opens from the right edge. The overflow button in the navbar opens that menu,
 * and swiping in from the margin opens it too. Each page change goes through setCurrentSound,
 * which loads the sound into the player, enables rewind and forward by position, and refreshes the
 * toolbar's favorite, comment and like buttons. The like and unlike callbacks write into the
 * shared liked-state list and then redraw the like button for whichever page is on screen.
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
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.views.ArticleDetailToolbarSwipe;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarSwipeActivity extends SoundPodcastNewDetailActivity {
	/**
	 * Toolbar built in code instead of from the layout; it becomes the sliding menu's content at
	 * the end of onCreate.
	 */
	private ArticleDetailToolbarSwipe mTb;
	/**
	 * Sliding menu holding the toolbar; created last in onCreate, and only read later by the
	 * overflow button's click handler.
	 */
	private SlidingMenu mToolbarSwipeSliding;

	/**
	 * Packs the sound list, the selected index and the section index into the intent under fixed
	 * keys, the only data handed to the new screen.
	 */
	public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, int sectionIndex)
	{
		Intent i = new Intent(from, SoundPodcastDetailToolbarSwipeActivity.class);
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
		this.setContentView(R.layout.sound_podcast_detail_toolbar_android_activity);



		// EXTRA INITIALIZATION
		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(this, mSectionIndex, -1);

		// Back button
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(SoundPodcastDetailToolbarSwipeActivity.this, mSectionIndex);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(SoundPodcastDetailToolbarSwipeActivity.this, mSectionIndex);
		nb.addRightButton(more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mToolbarSwipeSliding.showMenu();
			}
		});

		// Must exist before setCurrentSound runs below, since that call updates its buttons.
		mTb = new ArticleDetailToolbarSwipe(SoundPodcastDetailToolbarSwipeActivity.this);
		mTb.initUI(SoundPodcastDetailToolbarSwipeActivity.this, mSectionIndex, this);
		if(mTb.isLikeButtonVisible())
			launchLikeInit();

		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex), 
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex));
		background.setImageDrawable(backgroundDrawable);

		// PLAYER INITIALIZATION
		mPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
		// Draws the player with white as its first colour, where the other toolbar screens pass
		// blue.
		mPlayer.initUI(SoundPodcastDetailToolbarSwipeActivity.this, Color.WHITE, Color.GRAY);
		mPlayer.setListener(this);



		// TABS INITIALIZATION
		mPager = (ViewPager) findViewById(R.id.viewpager);

		mPager.setAdapter(mPagerAdapter);
		// The page listener is attached later, so this jump fires no onPageSelected; the first
		// sound and its stats are set up by hand below.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;
		setCurrentSound(mSelectedIndex);

		// Stats for the first page; later pages get both a page view and this record from the
		// listener.
		GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
				mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) { 
				SoundPodcastDetailToolbarSwipeActivity.this.setCurrentSound(position);
				
				
				GBApplication.mStatsManager.trackPageView("PodcastDetail");
				GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));


			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 

			}

			@Override
			public void onPageScrollStateChanged(int state) {  }
		});


		// Built after the pager and player are set up, and given the toolbar as its menu once its
		// mode, width, shadow and fade are configured.
		mToolbarSwipeSliding = new SlidingMenu(this);
		mToolbarSwipeSliding.setMode(SlidingMenu.RIGHT);
		mToolbarSwipeSliding.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
		mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
		mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
		mToolbarSwipeSliding.setFadeDegree(0.35f);
		mToolbarSwipeSliding.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mToolbarSwipeSliding.setMenu(mTb);


	}

	/**
	 * Makes the sound at position current. shouldAutoplay is cleared after each use, so autoplay
	 * applies to a single call only. With 3 sounds, position 0 disables rewind, position 2
	 * disables forward, and position 1 enables both.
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
		// Uses the page shown now rather than mLikePosition, so the button matches the visible
		// sound.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showLikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// Clears the flag at the position that was unliked, which can differ from the current
		// page.
		setItemLikedOnList(mLikePosition,false);
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showUnlikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, false);
	}
}
