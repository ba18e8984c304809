/*
 * Plays a list of sounds through a shared player view placed above a swipeable pager of
 * SoundCloudNewDetailFragment pages, with a navbar holding back and share buttons and an equalizer
 * animation. The page selected in the pager decides the current sound: setCurrentSound hands it to
 * the player and enables rewind and forward by position. The player's previous and next buttons
 * move the pager, which then calls back into setCurrentSound. The player's start and stop
 * callbacks run the equalizer, and shouldStart carries a start that arrives before the equalizer
 * exists.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.sound.SoundCloudNewDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.EqualizatorLayout;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudNewDetailActivity extends DetailSwipeActivity implements SoundCloudNewPlayer.SoundCloudNewPlayerListener {

	protected List<GBSoundCloud> mSounds;
	protected int mSelectedIndex;
	protected int mSectionIndex;

	/**
	 * Index of the sound last passed to setCurrentSound; previous and next step from it.
	 */
	private int currentPosition;
	private EqualizatorLayout equalizatorLayout;
	private LinearLayout llMainContainerEqualizator;
	/**
	 * Passed to the player on each song change and cleared right after, so a value applies to a
	 * single change.
	 */
	private boolean shouldAutoplay;

	private SoundCloudNewPlayer mPlayer;

	/**
	 * Remembers that the player reported a start, so onCreate can start the equalizer once it is
	 * built.
	 */
	private boolean shouldStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		mSectionIndex = b.getInt("sectionIndex");
		mSelectedIndex = b.getInt("selectedItem");

		mSounds = getIntent().getParcelableArrayListExtra("items");
		setContentView(R.layout.sound_cloud_new_detail_classic_activity);

		// Setup Navbar
		CommonNavbar nb = (CommonNavbar) findViewById(R.id.souncloud_navbar);
		nb.initUI(this, mSectionIndex, -1);

		CommonNavbarButton back = CommonNavbarButton.createBackButton(this, mSectionIndex);
		nb.addLeftButton(back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CommonNavbarButton share = CommonNavbarButton.createShareButton(this, mSectionIndex);
		nb.addRightButton(share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
				SharingManagerActivity.startActivity(SoundCloudNewDetailActivity.this, mSectionIndex, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
			}
		});


		mPlayer = (SoundCloudNewPlayer) findViewById(R.id.souncloud_player);
		// The listener is set before the equalizer is created, so clickOnStart may arrive while
		// equalizatorLayout is null; shouldStart keeps that request.
		mPlayer.setListener(this);

		mPlayer.initUI(this, Color.WHITE);


		// Setup the viewpager
		mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);
		mPager.setAdapter(mPagerAdapter);
		// The page listener is attached only further down, so this jump fires no onPageSelected;
		// the initial sound and its stats item are handled directly below, without a page view.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;
		// Loads the opening sound without autoplay.
		setCurrentSound(mSelectedIndex);

		GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), Settings.getGbsettingsSectionsId(mSectionIndex));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentSound(position);
				GBApplication.mStatsManager.trackPageView("SoundCloudDetail");
	        	GBApplication.mStatsManager.checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), Settings.getGbsettingsSectionsId(mSectionIndex));
	       
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		llMainContainerEqualizator = (LinearLayout) findViewById(R.id.llMainContainerEqualizator);
		equalizatorLayout = new EqualizatorLayout(this);
		llMainContainerEqualizator.addView(equalizatorLayout);

		
		// Replays a start that came in before the equalizer existed.
		if(shouldStart){
			equalizatorLayout.start();
		}
	}
	

	public void setCurrentSound(int position) {
		this.currentPosition = position;
		GBSoundCloud sound = mSounds.get(position);
		// A null entry leaves the player on its previous song, but the buttons below are still
		// updated.
		if (sound != null) {
			mPlayer.songChanged(sound, shouldAutoplay);
		}
		shouldAutoplay = false;
		// Rewind is off on the first sound and forward is off on the last: with 3 sounds, position
		// 2 enables rewind only, and a single sound disables both.
		mPlayer.setRewindEnabled(position != 0);
		mPlayer.setForwardEnabled(position != mSounds.size() - 1);
	}

	@Override
	protected Fragment newFragment(int i) {
		return new SoundCloudNewDetailFragment(mSectionIndex, mSounds.get(i));
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	/**
	 * Moves the pager with a smooth scroll; its onPageSelected then calls setCurrentSound, which
	 * updates currentPosition.
	 */
	@Override
	public void clickOnPrevious() {
		if (currentPosition > 0) {
			mPager.setCurrentItem(currentPosition - 1, true);
		}
	}

	@Override
	public void clickOnNext() {
		if (currentPosition <= mSounds.size() - 1) {
			mPager.setCurrentItem(currentPosition + 1, true);
		}
	}

	@Override
	public void clickOnShare() {
		GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
		SharingManagerActivity.startActivity(this, mSectionIndex, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
	}

	@Override
	public void clickOnStart() {
		if (equalizatorLayout != null) {
			equalizatorLayout.start();
		}
		shouldStart = true;
	}

	@Override
	public void clickOnStop() {
		if (equalizatorLayout != null) {
			equalizatorLayout.stop();
		}
		shouldStart = false;
	}

	/**
	 * Writes the extras onCreate reads: the sound list, the selected index and the section index.
	 */
	public static void startActivity(Activity from, ArrayList<GBSoundCloud> sounds, int selectedSound, int sectionIndex) {
		Intent i = new Intent(from, SoundCloudNewDetailActivity.class);
		i.putParcelableArrayListExtra("items", sounds);
		i.putExtra("selectedItem", selectedSound);
		i.putExtra("sectionIndex", sectionIndex);
		from.startActivity(i);
	}
}
