package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

/**
 * View class created to handle all the mini player rendering for the SoundCloud pages.
 *
 */

public class SoundPodcastMiniPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

	/** ID of the layout inflated to display the mini player */
	private static final int ID = R.layout.sound_mini_player;
	/** The instance of the {@link SoundManager} which manages every sound playing thing */
	private SoundManager mp = SoundManager.instance();
	/** The handler to launch the progress bar update */
	private Handler mHandler = new Handler();
	/** The current sound that the mini player is displaying */
	private GBSound currentlyShownSound;
	/** The tag for debug */
	private static final String TAG = SoundPodcastMiniPlayer.class.getSimpleName();
	/** The listener to give info to the widget who's including the mini player */
	private SoundCloudPlayer.SoundCloudPlayerListener listener;
	
	// SOUND UI ELEMENTS
	/** The {@link TextView} placed on the mini player to display the sound title */
	private TextView title;
	/** The {@link ImageView} used to display the thumbnail */
	private ImageView mThumbnail;
	/** The {@link ImageButton} used to play or pause the sound */
	private ImageButton btnPlay;
	/** The {@link ImageButton} used to launch the sound forward */
	private ImageButton btnForward;	
	/** The {@link ImageButton} used to launch the sound backward */
	private ImageButton btnBackward;
	/** The {@link ProgressBar} used to display a loading if the sound is buffering */
	private ProgressBar loadingIndicator;
	/** The {@link SeekBar} linked to the player to show the progression of the sound being played */
	private SeekBar songProgressBar;
	
	/** The {@link Runnable} used to update the Seekbar progression */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {			
			// The update only runs while the SoundManager source contains the shown sound's stream
			// URL, so the bar never shows another sound's progress. It reschedules itself every
			// 100 ms only while playing, so one post from refreshUI is enough and pausing ends the
			// loop.
			if(mp.getDataSource() != null && mp.getDataSource().contains(currentlyShownSound.getStreamUrl())){
				long totalDuration = mp.getDuration();
		        long currentDuration = mp.getCurrentPosition();
		
		        // Position and duration are turned into a 0..100 value to match the seekbar max
		        // set in refreshUI.
		        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
		        songProgressBar.setProgress(progress);

		        if(mp.isPlaying()){
			        mHandler.postDelayed(this, 100);
		        }
			}	        
	    }
	};
	
	public SoundPodcastMiniPlayer(Context context) {
		super(context);
	}
	
	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed so taps on the player's empty areas never reach views underneath
		// it.
		return true;
	}
	
	/**
	 * Sets the listener in order to know when a user has hit the next or previous buttons.
	 * @param listener The {@link SoundCloudPlayer.SoundCloudPlayerListener} used by the parent view to get info.
	 */
	public void setListener(SoundCloudPlayer.SoundCloudPlayerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Refreshes the player layout with the currently displayed sound properties.
	 */
	public void refreshMiniPlayerData(){
		title.setText(currentlyShownSound.getTitle());
		DataManager.instance().loadItemImage(currentlyShownSound.getLargeThumbnail(), mThumbnail, null);
	}
	
	/**
	 * Inits the mini player user interface.
	 * @param c The Context used to inflate the view and style the elements.
	 * @param mainColor The main color from the app 
	 * @param backgroundColor The main background color from the app 
	 */
	public void initUI(Context c, int mainColor, int backgroundColor){
		// Must run before any other method that touches the child views, since all view fields
		// stay null until this inflation and lookup.
		LayoutInflater.from(c).inflate(ID, this, true);
		btnPlay = (ImageButton) findViewById(R.id.miniplayer_play_btn);
		btnForward = (ImageButton) findViewById(R.id.miniplayer_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.miniplayer_rewind_btn);
		songProgressBar = (SeekBar) findViewById(R.id.miniplayer_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.miniplayer_loading_indicator);
		
		mThumbnail = (ImageView) findViewById(R.id.sound_miniplayer_thumb);
		title = (TextView) findViewById(R.id.sound_miniplayer_title);
		
		title.setTextColor(mainColor);
		this.setBackgroundColor(backgroundColor);

		songProgressBar.setOnSeekBarChangeListener(this);
		
		manageButtonsColor(c, mainColor);	
		
		// mutate() keeps the tint on this indicator's drawable instead of on the shared
		// indeterminate drawable state.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		btnForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.clickOnNext();
				}
			}
		});
		
		btnBackward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.clickOnPrevious();
				}
			}
		});
		
		btnPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no shown sound the click falls through to play(), which only logs a
				// warning.
				if(currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl())){
					pause();
				}
				else{
					play();
				}
			}
		});
		
		refreshUI();
	}
	
	/**
	 * Sets the backward button as enabled or disabled
	 * @param enabled True id backward button has to be enabled, false otherwise.
	 */
	public void setRewindEnabled(boolean enabled){
		btnBackward.setEnabled(enabled);
	}
	
	/**
	 * Sets the forward button as enabled or disabled
	 * @param enabled True id forward button has to be enabled, false otherwise.
	 */
	public void setForwardEnabled(boolean enabled){
		btnForward.setEnabled(enabled);
	}
	
	/**
	 * Checks whether it's the sound currently played by the MediaPlayer that is displayed in the mini player.
	 * @return True if the sound displayed in the mini player is the sound played by the {@link SoundManager}.
	 */
	public boolean isCurrentSongTheSongDisplayed(){
		// Unlike the update task, this needs an exact URL match with the SoundManager source, not
		// a containment check.
		if(currentlyShownSound != null && currentlyShownSound.getStreamUrl() != null && mp.dataSource != null && currentlyShownSound.getStreamUrl().equals(mp.dataSource)){
			return true;
		}
		return false;
	}
	
	/**
	 * Manages the UI elements in the mini player : play/pause button, timer, cursor...etc.
	 * Called to prepare the user interface.
	 */
	public void refreshUI() {
		if(isCurrentSongTheSongDisplayed()){
			if (mp.isPlaying()) {
				btnPlay.setSelected(true);
			} else {
				btnPlay.setSelected(false);
			}
			
			if(mp.isLoading()){
				btnPlay.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			}
			else{
				// The progress task is restarted whenever the shown sound is loaded;
				// removeCallbacks in the other branch and on touch start stops it.
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
			}			
		}
		else{
			mHandler.removeCallbacks(mUpdateTimeTask);
			// Resetting to max 100 keeps the bar in step with the percentage the update task
			// writes.
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
		}
	}
	
	/**
	 * Plays the current {@link GBSound} in the {@link SoundManager}. Display a loader if necessary until playing.
	 */
	public void play(){
		// Registering here makes this view receive onReadyToPlay, onCompletion and onError for
		// whatever it asks the SoundManager to prepare.
		mp.setMediaPlayerListener(this);
		if(currentlyShownSound == null){
			GBLog.w(TAG, "No sound to play");
		}
		else{
			// A prepared source for this URL is just resumed; otherwise any current playback is
			// paused and this URL is prepared asynchronously, with playback started in
			// onReadyToPlay.
			if(!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())){
				mp.start();
			}
			else if(mp.isPlaying()){
				mp.pause();
				mp.prepareAsync(currentlyShownSound.getStreamUrl());
			}
			else{
				mp.prepareAsync(currentlyShownSound.getStreamUrl());
			}
			refreshUI();
		}
	}
	
	/**
	 * Pauses the current Sond.
	 */
	public void pause(){
		mp.pause();
		refreshUI();
	}
	
	/**
	 * This implementation is empty since we just need to detect when the seekbar touch starts
	 * and ends to disable the autoUpdate as to not refresh the seekbar while it's being touched.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}

	/**
	 * Should stop the progress update while touching the seekbar.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Should restart the progress update after touching the seekbar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// The progress task is removed again before seeking; refreshUI below posts it once more if
		// this sound is the current one.
		mHandler.removeCallbacks(mUpdateTimeTask);
		//... change media position
		int totalDuration = mp.getDuration();
		// The 0..100 seekbar value is mapped back to a time position within the total duration.
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);
		mp.seekTo(currentPosition);
		
		refreshUI();
	}
	
	/**
	 * Resets the player data, so basically, sets the current sond to the sond in parameter.<br>
	 * <b>Note</b> : this method only launches the sound playing if autoPlay is set and nothing is playing.
	 * @param pSound The {@link GBSound} which will be played.
	 * @param autoPlay Whether the sound should start playing immediately
	 */
	public void songChanged(GBSound pSound, boolean autoPlay) {
		currentlyShownSound = pSound;
		refreshMiniPlayerData();
		// Auto-play is skipped while anything is playing, so switching sounds never interrupts a
		// sound already playing.
		if(autoPlay && !mp.isPlaying()){
			play();
		}
		refreshUI();
	}

	/**
	 * Hides the loading indicator
	 */
	@Override
	public void onError(String errorMessage) {
		// Re-enables the play button so the user can retry after a failed prepare.
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts the player method
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshUI();
	}
	
	/**
	 * Stops the player upon completion and refreshes the UI.
	 */
	@Override
	public void onCompletion() {
		// After completion the player is stopped, so refreshUI shows the play state and the
		// progress loop ends since nothing is playing.
		mp.stop();
		refreshUI();
	}

	@Override
	public void onBufferingStart() {	
	}

	@Override
	public void onBufferingEnd() {
	}
	
	/** MANAGING THE COLOR FOR ALL THE BUTTONS <br> <br>
	 * 
	 * @param c 
	 * 		the context
	 * 
	 * @param mainColor
	 * 		the color to apply to the various buttons
	 */
	private void manageButtonsColor(Context c, int mainColor){
		StateListDrawable stateListDrawable = null;
		Resources res = c.getResources();
		
		// PLAY PAUSE BUTTON
		Drawable d = res.getDrawable(R.drawable.player_pause_button_retina);
		// The shared drawable's bitmap is copied into a mutable ARGB_8888 bitmap so the
		// half-opacity pressed variant can be altered without changing the normal-state drawable
		// d.
		BitmapDrawable bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888 , true));
		
		stateListDrawable = new StateListDrawable();
		// StateListDrawable picks the first matching entry, so this selected-only state also
		// matches selected+pressed and the next entry is never reached; reorder both if a pressed
		// pause look is wanted.
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, d);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected,android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		
		d = res.getDrawable(R.drawable.player_play_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888 , true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		// A disabled play button (set while the sound is loading) shows a fully transparent
		// drawable, leaving only the loading indicator visible in its place. It must precede the
		// empty catch-all state.
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
		// The empty state set matches every state, so it has to stay last or it would hide every
		// entry added after it.
		stateListDrawable.addState(new int[]{}, d);
		
		btnPlay.setImageDrawable(stateListDrawable);
		btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		// BUTTON FORWARD
		stateListDrawable = new StateListDrawable();
		
		d = res.getDrawable(R.drawable.player_right_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888 , true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
		
		stateListDrawable.addState(new int[]{}, d);
		
		btnForward.setImageDrawable(stateListDrawable);
		btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		// BUTTON REWIND
		stateListDrawable = new StateListDrawable();
		
		d = res.getDrawable(R.drawable.player_left_button_retina);		
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888 , true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
		
		stateListDrawable.addState(new int[]{}, d);
		
		btnBackward.setImageDrawable(stateListDrawable);
		btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		// PROGRESS BAR (cursor + seekbar)
		int thumbHeight = res.getDimensionPixelSize(R.dimen.sound_miniplayer_progress_cursor_height);
		d = res.getDrawable(R.drawable.player_cursor_retina);
		// The cursor bitmap is scaled to a square of thumbHeight pixels, for example 24x24 when
		// the dimension resolves to 24px, without filtering.
		bd = new BitmapDrawable(res, Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), thumbHeight, thumbHeight, false));
		bd.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(bd);
		
		LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
		ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The progress loop ends with the view; a new view starts its own from refreshUI.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}
}
