/*
 * Shows photos in a swipeable pager, one PhotoDetailFragment per page, with a "current of total"
 * navbar title and a toolbar for share, comment and favorite actions. onCreate builds the title
 * from a language template, then attaches the toolbar and the pager. It then routes the initial
 * page through onPageSelected, which for every page shown refreshes the favorite and comment
 * buttons, the title number and the stats. Toolbar clicks always act on the pager's current photo.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoDetailFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoDetailToolbarUp;

import java.util.ArrayList;

public class PhotoDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Placeholders in the title template, replaced with the 1-based current position and the photo
	 * count.
	 */
	private static final String TOTAL = "[TOTAL]";
	private static final String CURRENT = "[CURRENT]";
	/**
	 * Matches a run of digits; onPageSelected rewrites the first such run as the page number.
	 */
	private static final String REGEX_DIGIT = "\\d+";

	private int mSectionIndex;

	private ArrayList<GBPhoto> mPhotos;

	private PhotoDetailToolbarUp mTb;
	private CommonNavbar mNb;

	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		mSectionIndex = b.getInt("sectionIndex");
		int itemIndex = b.getInt("selectedItem");

		mPhotos = getIntent().getParcelableArrayListExtra("items");

		setContentView(R.layout.photo_detail_activity);

		mNb = (CommonNavbar) findViewById(R.id.navbar);
		mNb.initUI(this, mSectionIndex, -1);
		
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionIndex);
		mNb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTV = mNb.getTitle();
		String title = Languages.getPhotoDetailTitle();
        // Opening at index 2 of 10 photos turns [CURRENT] into 3 and [TOTAL] into 10.
        title = title.replace(CURRENT, String.valueOf(itemIndex + 1));
        title = title.replace(TOTAL, String.valueOf(mPhotos.size()));
		titleTV.setText(title);

		mTb = new PhotoDetailToolbarUp(this);
		mTb.initUI(this, mSectionIndex, this);
		mNb.addToolbar(mTb, true, false);
		
		ImageView background = (ImageView) findViewById(R.id.main_background);
		int defaultColor = Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex);
		String url = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex);
		Drawable defaultDrawable = DataManager.getDefaultDrawable(url, defaultColor);
		background.setImageDrawable(defaultDrawable);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);
		mPagerAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(itemIndex);

		// Index 0 fires no onPageSelected, so the initial photo goes through it here for its
		// buttons and stats; an empty photo list throws here.
		if (mPager.getCurrentItem() == 0) onPageSelected(0);
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem i) {
		// The photo acted on is whatever page is showing when the button is tapped.
		GBPhoto currentPhoto = mPhotos.get(mPager.getCurrentItem());
		switch (i.getType()) {
		case SHARE:
			SharingManagerActivity.startActivity(this, mSectionIndex, currentPhoto.getContent(), currentPhoto.getUrl(), currentPhoto.getId());
			break;
		case COMMENT:
			CommentListActivity.startActivity(this, mSectionIndex, currentPhoto.getCommentsUrl(), currentPhoto.getCommentsPostUrl(), currentPhoto.getId(), currentPhoto.getTitle(), Settings.getGbsettingsSectionsId(mSectionIndex));

			break;
		case FAVORITE:	
			// A selected favorite button means the photo is already saved, so a tap removes it;
			// otherwise the tap adds it and counts the favorite in stats.
			if(i.isSelected()){
                DataManager.instance().deleteFavorite(currentPhoto);		
               } else {           
                DataManager.instance().addFavorite(currentPhoto, mSectionIndex);
                GBApplication.mStatsManager.trackItemFavorite(currentPhoto, Settings.getGbsettingsSectionsId(mSectionIndex), currentPhoto.getUrlPhoto());
               }
            // The button state is re-read from DataManager rather than flipped, so it shows what
            // is actually stored after the add or delete.
            i.setSelected(DataManager.instance().isFavorite(currentPhoto));	
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Starts from the title currently shown, so each page change only rewrites the number
		// written earlier.
		String title = titleTV.getText().toString();
		GBPhoto currentPhoto = mPhotos.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentPhoto));
		mTb.showCommentButton(currentPhoto.isCommentsEnabled(), true, currentPhoto.getNbComments());

            // Only the first digit run changes: "Photo 3 / 10" becomes "Photo 5 / 10" on moving to
            // index 4. This relies on the current number coming before any other digits in the
            // template.
            titleTV.setText(title.replaceFirst(REGEX_DIGIT, String.valueOf(position + 1)));
            
            GBApplication.mStatsManager.trackPageView("PhotoDetail");
            GBApplication.mStatsManager.checkListAndAddItemForStats(currentPhoto, currentPhoto.getUrlPhoto(), Settings.getGbsettingsSectionsId(mSectionIndex));
	}

	// refreshes the pages next to the current one
	public void refreshUI() {
		// The bounds checks keep the neighbor indices within 0 to count-1: the first page has no
		// left neighbor and the last has no right one.
		if (mPager.getCurrentItem() != 0) {
			((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() - 1)).refreshUI();
		}
		if (mPager.getCurrentItem() != mPagerAdapter.getCount() - 1) {
			((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() + 1)).refreshUI();
		}
	}

	@Override
	protected Fragment newFragment(int i) {
		// Builds page i around mPhotos.get(i); mPhotos must be read before the adapter is
		// attached, as onCreate does.
		return new PhotoDetailFragment(mSectionIndex, mPhotos.get(i));
	}

	@Override
	protected int nbFragments() {
		return mPhotos.size();
	}

	public CommonNavbar getDetailPhotoNavbar() {
		return mNb;
	}
}
