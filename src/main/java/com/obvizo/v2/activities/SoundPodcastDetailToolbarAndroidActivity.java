/*
 * Shows a swipeable pager of podcast sounds with a mini player and a toolbar that slides in and
 * out under the navbar. The navbar's overflow button toggles the toolbar, and each page change
 * routes through setCurrentSound, which loads the sound into the player, sets the rewind and
 * forward buttons, and refreshes the toolbar's favorite, comment and like buttons. Like and unlike
 * replies come back through the four callbacks, which update the shared liked-state list and
 * redraw the like button for the page now shown. onCreate must build the player and toolbar before
 * the first setCurrentSound call, because that call uses both.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarAndroidActivity extends SoundPodcastNewDetailActivity {
	/**
	 * Toolbar inflated from the layout; it is hidden and shown with animations from the overflow
	 * button.
	 */
	private ArticleDetailToolbarAndroid mTb;

	/**
	 * Packs the sound list, the selected index and the section index into the intent under fixed
	 * keys; these three extras are all the new screen receives from the caller.
	 */
	public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, int sectionIndex)
	{
		Intent i = new Intent(from, SoundPodcastDetailToolbarAndroidActivity.class);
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
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(SoundPodcastDetailToolbarAndroidActivity.this, mSectionIndex);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(SoundPodcastDetailToolbarAndroidActivity.this, mSectionIndex);
		nb.addRightButton(more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles on the toolbar's current visibility, so repeated taps alternate between
				// hiding and showing it.
				if(mTb.isShown()) {
					Animation animation =  android.view.animation.AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
					animation.reset();
					mTb.clearAnimation();
					mTb.startAnimation(animation);
					// The exit animation is started before the view is set to GONE.
					mTb.setVisibility(View.GONE);
				} else {
					Animation animation =  android.view.animation.AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
					animation.reset();
					mTb.clearAnimation();
					// The view is made visible before the enter animation starts, so the animation
					// has something on screen to draw.
					mTb.setVisibility(View.VISIBLE);
					mTb.startAnimation(animation);
				}

			}
		});

		// Assigned here, after the overflow listener is registered; the listener only reads mTb
		// when tapped, by which time onCreate has finished.
		mTb = (ArticleDetailToolbarAndroid) findViewById(R.id.toolbar_android);
		mTb.initUI(SoundPodcastDetailToolbarAndroidActivity.this, mSectionIndex, this);
		if(mTb.isLikeButtonVisible())
			launchLikeInit();

		// Raises the navbar above its sibling views so the toolbar and pager do not draw over it.
		nb.bringToFront();

		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex), 
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex));
		background.setImageDrawable(backgroundDrawable);

		// PLAYER INITIALIZATION
		mPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
		mPlayer.initUI(SoundPodcastDetailToolbarAndroidActivity.this, Color.BLUE, Color.GRAY);
		mPlayer.setListener(this);



		// TABS INITIALIZATION
		mPager = (ViewPager) findViewById(R.id.viewpager);

		mPager.setAdapter(mPagerAdapter);
		// The page listener is not attached yet, so this jump to the selected sound fires no
		// onPageSelected; the next lines set up the first sound and its stats by hand.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;
		setCurrentSound(mSelectedIndex);
		
		// Records the first page for stats; later pages are recorded by the listener below, which
		// also logs a page view that the first page does not get.
		GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
				mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) { 
				SoundPodcastDetailToolbarAndroidActivity.this.setCurrentSound(position);
				
				
				GBApplication.mStatsManager.trackPageView("PodcastDetail");
				GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),mSounds.get(mPager.getCurrentItem()).getThumbnail(),Settings.getGbsettingsSectionsId(mSectionIndex));


			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 

			}

			@Override
			public void onPageScrollStateChanged(int state) {  }
		});
	}

	/**
	 * Makes the sound at position the current one. shouldAutoplay is read once and then cleared,
	 * so a caller who wants playback to start must set it to true right before each call. For a
	 * list of 5, position 0 disables rewind, position 4 disables forward, and a list of 1 disables
	 * both.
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
		// The like state is read by position from the shared liked list, not from the sound
		// object.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
	}

	@Override
	public void onLikeSuccess() {
		// Marks the liked sound, which may no longer be the page shown when the reply arrives.
		setItemLikedOnList(mLikePosition,true);
		// Redraws the button for the page shown now, so a reply for a sound the user has swiped
		// away from still leaves the visible button correct.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showLikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		setItemLikedOnList(mLikePosition,false);
		mTb.refreshLikeButton(isItemLikedWithItsPosition(mPager.getCurrentItem()), -1);
		showUnlikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, false);		
	}
}
