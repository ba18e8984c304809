/*
 * Shows a live-audio player tile: a play button, a progress circle, a loading spinner, and an
 * optional duration label and cover image. It extends RelativeLayout directly and its constructors
 * inflate nothing. initUI inflates the layout into this view, so it must run before getPlayButton,
 * refreshUI or stopSpinning, whose fields stay null until then. Each call to initUI inflates
 * another copy of the layout. refreshUI turns the playing and loading flags into one of three
 * visual states. On screens under 530 dp tall, the circle and cover switch to a smaller size.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.SCProgressCircle;

public class LivePlusNewClassicCell extends RelativeLayout
{

	SCProgressCircle mProgressCircle;
	ImageButton playButton;
	ProgressBar loadingIndicator;

	public LivePlusNewClassicCell(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LivePlusNewClassicCell(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LivePlusNewClassicCell(final Context context)
	{
		super(context);
	}

	/**
	 * The cell builds itself here rather than in a constructor, so callers must create it and then
	 * call this method.
	 */
	public void initUI(final int backgroundColor, final int playerColor, final int infosColor, final int infosSize, final Typeface infosTypeface, final GBLivePlus liveItem, LiveplusNewClassicInfosCellAdapter container)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.liveplus_cell, this, true);
		// Background
		final View backgroundView = findViewById(R.id.liveplus_cell_container);
		backgroundView.setBackgroundColor(backgroundColor);
		// PlayButton
		playButton = (ImageButton) findViewById(R.id.live_player_play_button);
		// MULTIPLY tints the button's drawable with playerColor.
		playButton.setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
		// ProgressCircle
		mProgressCircle = (SCProgressCircle) findViewById(R.id.live_progress_circle);
		// loadingIndicator
		loadingIndicator = (ProgressBar) findViewById(R.id.live_player_loading_indicator);
		// mutate() gives this spinner its own drawable state. Drawables from the same resource
		// share state, so without it the colour filter could reach other spinners.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
		
		// Passes a track colour made from playerColor with a 0.4 opacity factor, the full
		// playerColor, and the stroke-width dimension.
		mProgressCircle.initUI(0, UiUtils.addOpacity(playerColor, 0.4f), playerColor, getResources().getDimensionPixelSize(R.dimen.live_progress_width));
		
		// Get the screen's density scale
		DisplayMetrics display = getResources().getDisplayMetrics();
		float density = display.density;
		
		// Get the screen's density-independent size
		int dpHeight = (int) (display.heightPixels / density);

		if(dpHeight < 530)
		{
			// smaller player size on small screens
			int sizePx = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
			RelativeLayout.LayoutParams params = (LayoutParams) mProgressCircle.getLayoutParams();
			// Only the circle's height changes; its width stays as the layout defines it. The
			// cover image below changes both.
			params.height = sizePx;
			mProgressCircle.setLayoutParams(params);
		}
		
		// With no item, the duration label and cover keep their layout defaults.
		if(liveItem != null)
		{
			final TextView duration = (TextView) findViewById(R.id.liveplus_cell_duration);
			duration.setText(Utils.secondsToTimer(liveItem.getDuration()));
			duration.setTextColor(infosColor);
			duration.setTypeface(infosTypeface);
			duration.setTextSize(infosSize);
			RoundedImageView mImage = (RoundedImageView) findViewById(R.id.liveplus_cell_jacket_picture);
			// Sets a 1f radius and centre-crop scaling on the cover before its image loads.
			mImage.setImageRadius(1f);
			mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			
			if(dpHeight < 530)
			{
				// smaller player size on small screens
				int sizePx = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
				RelativeLayout.LayoutParams params = (LayoutParams) mImage.getLayoutParams();
				params.height = sizePx;
				params.width = sizePx;
				mImage.setLayoutParams(params);
			}
			
			// The default thumbnail is decoded from resources on every call and passed as the
			// fallback. The three boolean flags go to DataManager as given.
			DataManager.instance().loadItemImage(liveItem.getSongImage(), mImage, BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.live_plus_default_thumb_retina), true, false, false);			
		}
	}

	public View getPlayButton()
	{
		return playButton;
	}

	/**
	 * Playing: the circle spins, the button is selected and enabled, and the spinner is hidden.
	 * Not playing but loading: the circle stops and the button is disabled behind a visible
	 * spinner. Neither: the circle stops, the button is enabled, and the spinner is hidden.
	 * isLoading is ignored while playing.
	 */
	public void refreshUI(final boolean isPlaying, final boolean isLoading)
	{
		if (isPlaying)
		{
			// spin() is called only when the circle is not already spinning, so repeated refreshes
			// while playing leave it alone.
			if (!mProgressCircle.isSpinning())
			{
				mProgressCircle.spin();
			}
			playButton.setSelected(true);
			playButton.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			mProgressCircle.stopSpinning();
			playButton.setSelected(false);
			if (isLoading)
			{
				playButton.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				playButton.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Stops only the circle; the button and spinner keep their current state.
	 */
	public void stopSpinning()
	{
		mProgressCircle.stopSpinning();
	}

}
