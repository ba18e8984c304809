/*
 * Shows a live radio section as a pager of track items fetched from the section's content URL,
 * with author and title texts, a blurred cover, purchase and share buttons, and a volume bar bound
 * to the music stream. Its settings come either from Settings by section index or from a
 * Properties map; saveBundle writes them into the fragment arguments and recoverBundle reads them
 * back when the system recreates the fragment. Between onStart and onStop a Runnable on the
 * handler asks DataManager for the track list. itemsRetrieved and itemsNotRetrieved then rebuild
 * the pager and post the Runnable again 30 seconds later, so polling goes on only through those
 * callbacks. refreshUI also records in shared preferences which params file belongs to the playing
 * live.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Acts as the items listener for its own polling requests and as the change listener of its volume
 * bar, so both kinds of callback land in this fragment.
 */
public class LivePlusRadioNewClassic extends LiveNewClassic implements IDataManager.ItemsListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = LiveRadioClassic.class.getSimpleName();

    /**
     * Upper bound on pager pages: itemsRetrieved keeps at most this many items from each result,
     * and the default of 5 matches the offscreen page limit set on the pager.
     */
    private int mMaxItemsAllowedInSlidePager = 5;
    /**
     * Tracks currently shown, in reversed feed order; cleared and refilled on every result, and
     * empty after a failed or empty one.
     */
    private ArrayList<GBLivePlus> mLiveItems = new ArrayList<GBLivePlus>();
    /**
     * Pager position last passed to setSelection, reused on later polls so the selected page
     * survives a refresh.
     */
    public int currentIndex = 0;
    /**
     * Polling task, non-null only between onStart and onStop; the callbacks post it again only
     * while it is non-null.
     */
    private Runnable mRunnable;

    private WebView liveDescription;

    /**
     * Milliseconds from one poll result to the next request: 30 * 1000 = 30 s.
     */
    private final static int refreshDelay = 30 * 1000;

    /**
     * True from onCreateView until the first non-empty result, which then moves the pager to its
     * last page.
     */
    private boolean isTheFirstDataUpdate;

    private ImageView mOffImage;

    /**
     * Written to shared preferences while playing, for plugin sections; stays empty unless the
     * Properties constructor or the saved arguments supply it.
     */
    private String mParamsFilename = "";
    private TextView mTitle;
    private TextView mAuthor;
    private ImageView mBlurredBackground;
    private ImageView mPurchaseButton;
    private ImageView mShareButton;

    private String mSubtitlefont;
    private int mSubtitleColor;
    private int mSubtitleSize;
    private String mTextfont;
    private int mTextFontColor;
    private int mTextSize;
    private String mContentUrl;

    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;

    private int mListBackgroundColor;
    private float mListBackgroundOpacity;
    private int mBorderColor;

    private int mPlayerColor;

    protected boolean mIsLivePlus = false;

    protected int mTitleColor;
    protected int mTitleSize;
    protected String mTitlefont;
    protected String mTitleFontName;

    private String mLiveTitleString;
    private String mLiveOffDescription;

    private Handler handler = new Handler();
    private AudioManager mAudioManager;
    private SeekBar volumeBar;
    private TextView mLiveTitle;
    private CustomViewPager pager;
    private LiveplusNewClassicInfosCellAdapter pagerAdapter;

	/**
	 * Default constructor used when the system recreates the fragment. The section settings come
	 * back in onCreate from the arguments saved by saveBundle (here they are not attached yet),
	 * because the parameterised constructors do not run in that case.
	 */
	public LivePlusRadioNewClassic() {
        super();
        recoverBundle(getArguments());
	}

    /**
     * Reads every style and layout value for the section from Settings, then stores them as
     * arguments so that recreation through the default constructor can restore them.
     */
    public LivePlusRadioNewClassic(int pSectionIndex) {
		super(pSectionIndex);

		mMaxItemsAllowedInSlidePager = Settings.getGbsettingsSectionsNbitems(pSectionIndex);

		mSubtitlefont = Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionIndex);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionIndex);
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionIndex);

		mTextfont = Settings.getGbsettingsSectionTextfontUrl(pSectionIndex);
		mTextFontColor = Settings.getGbsettingsSectionTextfontColor(pSectionIndex);
		mTextSize = Settings.getGbsettingsSectionTextfontSize(pSectionIndex);

		mContentUrl = Settings.getGbsettingsSectionsContentUrl(pSectionIndex);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionIndex, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionIndex, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionIndex, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionIndex, true);

        // Fixme -> change this to read a setting
        mPlayerColor = Color.YELLOW;

		mListBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionIndex);
    	mListBackgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionIndex);
    	mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionIndex);

		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionIndex);
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionIndex);
		mTitlefont = Settings.getGbsettingsSectionsTitlefontUrl(pSectionIndex);
		mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionIndex);

        mLiveTitleString = Settings.getGbsettingsSectionsLivetitle(pSectionIndex);
        mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionIndex);

        // Only this constructor adds the navigation bar height, in pixels, on top of the
        // configured top margin.
        mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.navbar_height);

        saveBundle();
	}

    /**
     * Builds the section from a Properties map; each numeric or colour property goes through
     * Utils.getValidSectionProperty with a default and is then parsed, so a string that parseInt,
     * parseFloat or Color.parseColor rejects throws here in the constructor.
     */
    public LivePlusRadioNewClassic(int pSectionIndex, Properties params) {
        super(pSectionIndex, params);

        mMaxItemsAllowedInSlidePager = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("nbItems"), "5"));

        mSubtitlefont = params.getProperty("subtitleFont", null);
        mSubtitleColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("subtitleColor"), "#000000"));
        mSubtitleSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("subtitleSize"), "14"));

        mTextfont = params.getProperty("textFont", null);
        mTextFontColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("textColor"), "#000000"));
        mTextSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("textSize"), "13"));

        // contentUrl may stay null; the polling Runnable then takes the itemsNotRetrieved path on
        // every run.
        mContentUrl = params.getProperty("contentUrl", null);

        mParamsFilename = params.getProperty("paramsFilename", "");

        mMarginLeft = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-left"), "0"));
        mMarginTop = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-top"), "0"));
        mMarginRight = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-right"), "0"));
        mMarginBottom = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-bottom"), "0"));

        // Fixme -> change this to read a setting
        mPlayerColor = Color.YELLOW;

        mListBackgroundColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("listBackgroundColor"), "#FFFFFFFF"));
        mListBackgroundOpacity = Float.parseFloat(Utils.getValidSectionProperty(params.getProperty("listBackgroundOpacity"), "1.0"));
        mBorderColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("borderColor"), "#FFFFFFFF"));

        mTitleColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("titleColor"), "#000000"));
        mTitleSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("titleSize"), "16"));
        // The title fonts, live title and off description have no default and stay null when the
        // property is absent.
        mTitlefont = params.getProperty("titleFont");
        mTitleFontName = params.getProperty("titleFontName");

        mLiveTitleString = params.getProperty("liveTitle");
        mLiveOffDescription = params.getProperty("liveOffDescription");

        // Scheduling is on if explicitly enabled or if the live-off description is HTML enabled
        String isSchedulingEnabled = params.getProperty("schedulingEnabled", "false");
        String isHtmlEnabledString = params.getProperty("liveOffDescriptionHtmlEnabled", "false");
        mSchedulingEnabled = (isSchedulingEnabled.contentEquals("true") || isHtmlEnabledString.contentEquals("1")) ? true : false ;

        saveBundle();
    }

    /************
	 * BUNDLE
	 ************/

    protected void recoverBundle(Bundle pBundle) {

        // Restores the parent's state first, then this class's keys; each key string, including
        // "isLivePLus", must match saveBundle exactly, or the default given here is used.
        super.recoverBundle(pBundle);

        if (pBundle != null) {
            // Because saveBundle writes every key, these defaults apply only to arguments that
            // lack a key.
            mMaxItemsAllowedInSlidePager = pBundle.getInt("nbItems", 5);

            mSubtitlefont = pBundle.getString("subtitleFont");
            mSubtitleSize = pBundle.getInt("subtitleSize", 16);
            mSubtitleColor = pBundle.getInt("subtitleColor", Color.BLACK);

            mTextfont = pBundle.getString("textFont");
            mTextSize = pBundle.getInt("textSize", 16);
            mTextFontColor = pBundle.getInt("textColor", Color.BLACK);

            mContentUrl = pBundle.getString("contentUrl");
            mParamsFilename = pBundle.getString("paramsFilename", "");

            mMarginBottom = pBundle.getInt("margin-bottom");
            mMarginTop = pBundle.getInt("margin-top");
            mMarginRight = pBundle.getInt("margin-right");
            mMarginLeft = pBundle.getInt("margin-left");

            mIsLivePlus = pBundle.getBoolean("isLivePLus", false);

            mListBackgroundColor = pBundle.getInt("listBackgroundColor", Color.TRANSPARENT);
            mListBackgroundOpacity = pBundle.getFloat("listBackgroundOpacity", 1.0f);
            mBorderColor = pBundle.getInt("borderColor", Color.TRANSPARENT);

            mTitlefont = pBundle.getString("titleFont");
            mTitleSize = pBundle.getInt("titleSize", 16);
            mTitleColor = pBundle.getInt("titleColor", Color.BLACK);
            mTitleFontName = pBundle.getString("titleFontName");

            mLiveTitleString = pBundle.getString("liveTitle");
            mLiveOffDescription = pBundle.getString("liveOffDescription");

            // The player colour is not saved; it is reset to the same constant that both
            // constructors use.
            mPlayerColor = Color.YELLOW;
        }
    }

    /**
     * Writes the current settings into the argument bundle and attaches it again with
     * setArguments; both constructors call it last, after every field is set.
     */
    protected void saveBundle() {
        super.saveBundle();

        Bundle params = createOrGetBundle();

        params.putInt("nbItems", mMaxItemsAllowedInSlidePager);

        params.putString("subtitleFont", mSubtitlefont);
        params.putInt("subtitleSize", mSubtitleSize);
        params.putInt("subtitleColor", mSubtitleColor);

        params.putString("textFont", mTextfont);
        params.putInt("textSize", mTextSize);
        params.putInt("textColor", mTextFontColor);

        params.putString("contentUrl", mContentUrl);
        params.putString("paramsFilename", mParamsFilename);

        params.putInt("margin-bottom", mMarginBottom);
        params.putInt("margin-top", mMarginTop);
        params.putInt("margin-left", mMarginLeft);
        params.putInt("margin-right", mMarginRight);

        params.putBoolean("isLivePLus", mIsLivePlus);

        params.putInt("listBackgroundColor", mListBackgroundColor);
        params.putFloat("listBackgroundOpacity", mListBackgroundOpacity);
        params.putInt("borderColor", mBorderColor);

        params.putString("titleFont", mTitlefont);
        params.putInt("titleSize", mTitleSize);
        params.putInt("titleColor", mTitleColor);
        params.putString("titleFontName", mTitleFontName);

        params.putString("liveTitle", mLiveTitleString);
        params.putString("liveOffDescription", mLiveOffDescription);

        setArguments(params);
    }

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the frame and this layout is inflated into its content view, so the
        // ids below are looked up from the parent's root view.
        View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.live_plus_fragment, getContentView());

		// Set again on every new view, so the first result after the view is recreated once more
		// jumps to the last page.
		isTheFirstDataUpdate = true;

		v.findViewById(R.id.cell_border_top).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.cell_border_bottom).setBackgroundColor(mBorderColor);

		// Every player element is tinted with mPlayerColor in MULTIPLY mode, so white artwork
		// takes that colour while black pixels stay black.
		v.findViewById(R.id.liveplus_soundseparator).setBackgroundColor(mPlayerColor);
		((ImageView)v.findViewById(R.id.liveplus_soundicon)).setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);

		mAuthor = (TextView)v.findViewById(R.id.liveplus_cell_author);
		mAuthor.setTextColor(mPlayerColor);
		mAuthor.setTypeface(DataManager.instance().getTypeface(mTextfont));
		mAuthor.setTextSize(mTextSize);

		mTitle = (TextView)v.findViewById(R.id.liveplus_cell_title);
        mTitle.setTextColor(mPlayerColor);
		mTitle.setTypeface(DataManager.instance().getTypeface(mSubtitlefont));
		mTitle.setTextSize(mSubtitleSize);

		mBlurredBackground = (ImageView)v.findViewById(R.id.blurred_cover);

		mLiveTitle = (TextView)v.findViewById(R.id.live_title);
		mLiveTitle.setTextColor(mTitleColor);
		mLiveTitle.setTextSize(mTitleSize);
		mLiveTitle.setTypeface(DataManager.instance().getTypeface(mTitlefont));
        mLiveTitle.setText(mLiveTitleString);

		mPurchaseButton = (ImageView)v.findViewById(R.id.liveplus_cell_buy);
        mPurchaseButton.setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);
		mShareButton = (ImageView)v.findViewById(R.id.liveplus_cell_share);
        mShareButton.setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);

		mOffImage = (ImageView)v.findViewById(R.id.live_off_image);

		liveDescription = (WebView)v.findViewById(R.id.live_off_description);
		liveDescription.setWebChromeClient(new CustomWebChromeClient());
		liveDescription.getSettings().setJavaScriptEnabled(true);
		liveDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		liveDescription.setBackgroundColor(Color.TRANSPARENT);
		if (Utils.hasHoneycomb_API11()) {
			liveDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Volume Bar
		volumeBar = (SeekBar)v.findViewById(R.id.liveplus_volume_bar);
		// The cursor bitmap is scaled to a square of thumbHeight pixels; the cast needs that
		// drawable to be a bitmap drawable.
		int thumbHeight = getResources().getDimensionPixelSize(R.dimen.liveplus_sound_cursor_height);
		BitmapDrawable bd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.player_cursor_retina)).getBitmap(), thumbHeight, thumbHeight, false));
		bd.setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);
		volumeBar.setThumb(bd);
		LayerDrawable ld = (LayerDrawable)volumeBar.getProgressDrawable();
		ld.setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);
		mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The bar runs from 0 to the stream's maximum index, so each progress value maps one to
		// one onto a volume step.
		volumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(this);

		pager = (CustomViewPager)v.findViewById(R.id.liveplus_viewpager);
		// A negative page margin makes neighbouring pages overlap the current one by that many
		// pixels.
		pager.setPageMargin(-getActivity().getResources().getDimensionPixelOffset(R.dimen.liveplus_pager_margin));
		// Keeps up to 5 pages on each side alive, so with the default of 5 items every page stays
		// built.
		pager.setOffscreenPageLimit(5);
		pagerAdapter = new LiveplusNewClassicInfosCellAdapter(this, mPlayerColor, mTextSize, DataManager.instance().getTypeface(mTextfont));

        Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		// Screen height in dp: 1024 px at density 2.0 gives 512 dp, below 530, so the pager takes
		// the small-screen height, while 1280 px at 2.0 gives 640 dp and keeps the layout height.
		int dpHeight = (int) (outMetrics.heightPixels / density);

		if (dpHeight < 530) {
			int newHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.liveplus_player_size_small_screens);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
			params.height = newHeight;
			pager.setLayoutParams(params);
		}

		// Placeholder until the first poll result replaces it, through setSelection or
		// itemsNotRetrieved.
		mTitle.setText("Getting tracks...");
		pager.setAdapter(pagerAdapter);
		// Swiping calls setSelection, which updates currentIndex, the texts, the buttons and the
		// blurred cover for the page shown.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { /* Nothing */ }

			@Override
			public void onPageScrollStateChanged(int state) { /* Nothing */ }
		});

		// When nothing plays as the view is created, the stored params filename is cleared at
		// once.
		if (!isPlaying()){
			resetParamsFilenameOfPlayingLive();
		}

		refreshUI();

		return v;
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Brings the current-song cell and the volume bar in line with the player and the stream.
	 * setProgress fires onProgressChanged with fromUser false, which writes the volume just read
	 * back to the stream. The preference holds the params filename only while playing, is left as
	 * it is while loading and is cleared otherwise.
	 */
	@Override
	protected void refreshUI(){
		pagerAdapter.refreshCurrentSongCellUI(isPlaying(), isLoading());
		volumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		if(isPlaying()) {
			setParamsFilenameOfPlayingLive();
		} else if (isLoading()) {
			GBLog.d(TAG, "Is loading");
		} else {
			GBLog.d(TAG, "Not loading");
			resetParamsFilenameOfPlayingLive();
		}
	}

    /**
     * Builds a fresh polling Runnable on each start and posts it with no delay. The Runnable never
     * posts itself again: only itemsRetrieved or itemsNotRetrieved schedule the next run, so a
     * request that never answers stops polling until the next onStart.
     */
    @Override
	public void onStart() {

        mRunnable = new Runnable() {
            @Override
            public void run() {

                // Fixme -> check to remove this, as refreshUI is called on onResume
                volumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                // Only URLs under the base URL's getLastItems path are fetched; any other URL, an
                // empty one or null counts as a failed fetch, which still schedules the next poll
                // in 30 seconds.
                if (mContentUrl != null && mContentUrl.length() != 0 && mContentUrl.startsWith(Settings.getBaseUrl() + "/apps/getLastItems/")) {
                    DataManager.instance().getItems(LivePlusRadioNewClassic.this, mContentUrl, mSectionIndex, -1, false, false, true);
                } else {
                    itemsNotRetrieved();
                }
            }
        };
        handler.postDelayed(mRunnable, 0); // Fire the runnable right away

        super.onStart();
    }

	/**
	 * Runs refreshUI on every resume so the cell and the volume bar show the player state and the
	 * stream volume as they are at that moment.
	 */
	@Override
	public void onResume() {

		refreshUI();

        super.onResume();
	}

	@Override
	public void onStop() {
		pagerAdapter.refreshCurrentSongCellUI(false, false);
        // Removes every pending poll for this runnable and lets it go, so no fetch runs, and no
        // answer still on its way re-arms one, while the fragment is stopped. onStart builds a new
        // runnable and starts polling again.
        handler.removeCallbacks(mRunnable);
        mRunnable = null;
        super.onStop();
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// An empty list takes the same path as a failed fetch.
		if (container.items.size() != 0){

			pager.setVisibility(View.VISIBLE);

			mLiveItems.clear();
			// Keeps the first mMaxItemsAllowedInSlidePager items and then reverses them: a feed of
			// A, B, C, D, E, F, G with the default of 5 gives E, D, C, B, A, so A sits on the last
			// page. Each item must be a GBLivePlus, or the cast throws.
			for (int i = 0; i < container.items.size() && i < mMaxItemsAllowedInSlidePager; i++) {
				mLiveItems.add((GBLivePlus)container.items.get(i));
			}
			Collections.reverse(mLiveItems);

			pagerAdapter.refresh(mLiveItems);
			pagerAdapter.notifyDataSetChanged();

			// Re-arms the poll only after a response arrives, and only while started, replacing a
			// poll already pending, so at most one fetch is pending at a time and the 30-second
			// interval runs from the last result rather than from the last request.
			if (mRunnable != null) {
				handler.removeCallbacks(mRunnable);
				handler.postDelayed(mRunnable, refreshDelay);
			}

			// On the first data after the view is created, the pager jumps to the last page, which
			// holds the feed's first item. Later polls keep the page the user is on; a shorter list
			// has already moved the pager, and through onPageSelected currentIndex, to its last page
			// in notifyDataSetChanged.
			if (isTheFirstDataUpdate) {
				setSelection(mLiveItems.size() - 1);
				pager.setCurrentItem(mLiveItems.size() - 1);
				isTheFirstDataUpdate = false;
			} else {
				setSelection(currentIndex);
			}

		} else {
			itemsNotRetrieved();
		}
	}

	/**
	 * Shows the track at newIndex. When the list is not empty, newIndex must fall inside it, or
	 * get throws. The click listeners are replaced on each call, so each one holds the track
	 * selected at that moment.
	 */
	public void setSelection(int newIndex) {

		volumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		currentIndex = newIndex;

		// With no tracks, both buttons are hidden with INVISIBLE and keep their layout space.
		if(mLiveItems == null || mLiveItems.size() == 0) {
			mPurchaseButton.setVisibility(View.INVISIBLE);
			mShareButton.setVisibility(View.INVISIBLE);
		} else {

			final GBLivePlus song = mLiveItems.get(newIndex);
            mAuthor.setText(song.getAuthor());
            mTitle.setText(song.getTitle());

			final String url = song.getPurchaseUrl();
			// Purchase shows only for absolute http or https links; anything else, null included,
			// hides the button with GONE, which gives its space to the other views.
			if(url != null && (url.startsWith("http://") || url.startsWith("https://"))){
				mPurchaseButton.setVisibility(View.VISIBLE);
				mPurchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Purchase button clicked

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(browserIntent);
                    }
                });
			}else{
				mPurchaseButton.setVisibility(View.GONE);
			}

			mShareButton.setVisibility(View.VISIBLE);
			mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the text "author title" with the song's URL and id; song is final and
                    // captured here, so a later selection does not change what this listener
                    // shares.
                    SharingManagerActivity.startActivity(getActivity(), mSectionIndex, song.getAuthor() + " " + song.getTitle(), song.getUrl(), song.getId());
                }
            });

		}

		// The blurred cover follows the selected track, when there is one.
		if (newIndex >= 0 && newIndex < mLiveItems.size())
		DataManager.instance().loadItemImage(mLiveItems.get(newIndex).getSongImage(), mBlurredBackground, null, true, false, true);
	}

    /**
     * Handles failed requests as well as empty or unsupported results: it empties the pager, shows
     * the no-tracks message, hides both buttons and, while started, schedules the next poll in 30
     * seconds.
     */
    @Override
    public void itemsNotRetrieved() {
        mLiveItems.clear();

        pagerAdapter.refresh(mLiveItems);
        pagerAdapter.notifyDataSetChanged();

        mTitle.setText("No Tracks list");

        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
            handler.postDelayed(mRunnable, refreshDelay);
        }

        mPurchaseButton.setVisibility(View.INVISIBLE);
        mShareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the playing-live entry by writing an empty string under the shared key; commit writes
     * it synchronously on the calling thread.
     */
    private void resetParamsFilenameOfPlayingLive(){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE).edit();
        editor.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "");
        editor.commit();
    }

    /**
     * Records this section's params filename as the playing one, but only for plugin sections;
     * other sections leave the entry as it is.
     */
    private void setParamsFilenameOfPlayingLive() {
        if (mIsFromPlugin) {
            if(mParamsFilename!=null) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("GB_CURRENT_PLAYER_PLAYING",Context.MODE_PRIVATE).edit();
                editor.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, mParamsFilename);
                editor.commit();
            } else {
                resetParamsFilenameOfPlayingLive();
            }
        }
    }

	/**
	 * Live on and off changes reported by the parent leave this view unchanged.
	 */
	@Override
	protected void manageIsLiveUI(boolean pIsLiveOn) {
		// No op
	}

    @Override
	protected void enablePlayButton(boolean enable) {
		// No op, the play button is never shown
	}

	public void onPlayClicked() {
		if (!isPlaying())
			play();
		else
			pause();
	}

    /**
     * Every progress change sets the music stream volume, including the ones made by setProgress
     * in refreshUI and setSelection; flag 0 shows no system volume UI and plays no sound.
     */
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

    @Override
	public void onStartTrackingTouch(SeekBar seekBar) { /* Nothing */ }

    @Override
	public void onStopTrackingTouch(SeekBar seekBar) { /* Nothing */ }
}
