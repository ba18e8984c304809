/*
 * Playback bar for one podcast sound that drives the shared SoundManager singleton and mirrors its
 * state. initUI must run first: it inflates the layout, tints the controls and wires the buttons.
 * songChanged sets the sound on show, and play/pause send commands to the manager and register
 * this view as its listener, whose ready, completion and error callbacks come back into refreshUI.
 * refreshUI compares the shown sound's stream URL with the manager's data source to choose between
 * showing the live state and resetting to idle, and posts mUpdateTimeTask, which polls the
 * position every 100 ms while playing.
 */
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obvizo.v2.R;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.EqualizatorLayout;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

    private static final int ID                 = R.layout.sound_cloud_new_player;
    private static final String TAG             = SoundPodcastNewPlayer.class.getSimpleName();

    /**
     * Supplied by initUI; refreshUI starts it when the shown sound plays and stops it while
     * loading, and pause stops it too.
     */
    private EqualizatorLayout equalizatorLayout;

    /**
     * Optional; every use is null-checked, and it receives only the next and previous clicks.
     */
    private SoundPodcastPlayer.PodcastPlayerListener listener;
    /**
     * Shared instance whose data source other code can change, which is why each refresh compares
     * URLs instead of keeping a local playing flag.
     */
    private SoundManager                        mp = SoundManager.instance();
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the view, so the
     * progress task touches the seek bar on that thread.
     */
    private Handler                             mHandler = new Handler();			// Handler to update the progress bar
    private ImageButton                         btnPlay;
    private ImageButton                         btnForward;
    private ImageButton                         btnBackward;
    private SeekBar                             songProgressBar;
    private ProgressBar							loadingIndicator;
    /**
     * Set only by songChanged and null until then; with null, the play button always calls play,
     * which just logs a warning.
     */
    private GBSound                             currentlyShownSound;
    
    public SoundPodcastNewPlayer(Context context) { super(context); }
    public SoundPodcastNewPlayer(Context context, AttributeSet attrs) { super(context, attrs); }
    public SoundPodcastNewPlayer(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Returning true keeps touches on empty areas of the bar from reaching the parent or views
     * beneath it; child buttons still handle their own touches first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all touch events
        return true;
    }

    public void setListener (SoundPodcastPlayer.PodcastPlayerListener listener) {

        this.listener = listener;

    }

    /**
     * Fills every view field, so setRewindEnabled, setForwardEnabled, refreshUI and the callbacks
     * all depend on this having run once.
     */
    public void initUI(Context c, int mainColor, EqualizatorLayout equalizatorLayout) {

    	this.equalizatorLayout = equalizatorLayout;
    	
        // Inflate view
        LayoutInflater.from(c).inflate(ID, this, true);

        // Retrieve components
        btnPlay             = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward          = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward         = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar     = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator	= (ProgressBar) findViewById(R.id.player_loading_indicator);

        // Register listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        
        //setting up color from skin
        manageButtonsColor(c, mainColor);
        // mutate() gives this indicator its own drawable state, so the tint does not spread to
        // other progress bars sharing the same resource.
        loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        // Listening to forward button
        btnForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (listener != null) listener.clickOnNext();

            }
        });

        // Listening to previous button
        btnBackward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (listener != null) listener.clickOnPrevious();
            }
        });

        // Listening play-pause button
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                GBLog.i(TAG, "SoundPodcastNewPlayer onClick Play");

                // Pauses only if the manager is playing this exact sound; any other case,
                // including another sound playing, goes to play.
                if (currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl())) {

                    pause();

                } else {

                	play();

                }

            }
        });
        
        // Sets the initial look; with no sound shown yet this takes the idle branch.
        refreshUI();
    }

    /**
     * Disabled buttons show the half-opacity image set up in manageButtonsColor and ignore clicks.
     */
    public void setRewindEnabled(boolean enabled) {
        btnBackward.setEnabled(enabled);
    }

    public void setForwardEnabled(boolean enabled) {
        btnForward.setEnabled(enabled);
    }

    public boolean isCurrentSongTheSongDisplayed () {

        // True only when both URLs are non-null and exactly equal, so a different sound loaded in
        // the manager makes this view show idle.
        return currentlyShownSound != null && currentlyShownSound.getStreamUrl() != null && mp.dataSource != null && currentlyShownSound.getStreamUrl().equals(mp.dataSource);

    }

    /**
     * Matching sound: the selected flag swaps the play image for the pause image, and loading
     * disables the button, shows the spinner and stops the equalizer; otherwise it restarts
     * polling and re-enables controls. Non-matching: stops polling and resets the seek bar, but
     * leaves the equalizer as it is.
     */
    public void refreshUI() {

        if (isCurrentSongTheSongDisplayed()) {

            // Update according to the current state of the MediaPlayerManager
            if (mp.isPlaying())     btnPlay.setSelected(true);
            else                    btnPlay.setSelected(false);

            if (mp.isLoading()) {

                btnPlay.setEnabled(false);

                GBLog.e("SERGIO", "VISIBLE");
                loadingIndicator.setVisibility(View.VISIBLE);
                
                equalizatorLayout.stop();

            } else {

                // The task runs once right away and reschedules itself only while playing, so a
                // paused sound still gets its position drawn once.
                mHandler.post(mUpdateTimeTask);

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);
                
                if (mp.isPlaying()) {

                	GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
                	equalizatorLayout.start();

                }
                
            }

        } else {

            mHandler.removeCallbacks(mUpdateTimeTask);
            // Restores the 0 to 100 scale the progress task writes into, then parks the thumb at
            // the start.
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(View.INVISIBLE);
            songProgressBar.setEnabled(false);
            
            if (mp.isPlaying()) {

            	if (listener != null) { 
                	GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
            	}
                
            }

        }

    }

    /**
     * Same state mapping as refreshUI, but never posts the progress task or touches the equalizer,
     * so a running loop keeps going undisturbed in the matching case.
     */
    public void refreshUIWithoutPostingRunnable() {

        if (isCurrentSongTheSongDisplayed()) {

            // Update according to the current state of the MediaPlayerManager
            if (mp.isPlaying())     btnPlay.setSelected(true);
            else                    btnPlay.setSelected(false);

            if (mp.isLoading()) {

                btnPlay.setEnabled(false);

                GBLog.e("SERGIO", "VISIBLE");
                loadingIndicator.setVisibility(View.VISIBLE);

            } else {

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);


            }

        } else {

            mHandler.removeCallbacks(mUpdateTimeTask);
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(View.INVISIBLE);
            songProgressBar.setEnabled(false);

        }

    }

    /**
     * Function to play the currently shown sound
     * */
    public void play() {

        // Registered on every call so that the prepare started below reports back here through
        // onReadyToPlay.
        mp.setMediaPlayerListener(this);

        if (currentlyShownSound == null) {
            GBLog.w(TAG, "No sound to play");
        } else {

            // Check if same song has started
            if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
                // This is the same song/programme -> Only play-resume
                mp.start();

            } else if (mp.isPlaying()) {

                // Another sound (or this one) is playing: it is paused first, then this URL is
                // prepared; playback starts later in onReadyToPlay.
                mp.pause();
                mp.prepareAsync(currentlyShownSound.getStreamUrl());

            } else {

                // Nothing prepared for this URL: load it from scratch; onReadyToPlay will start
                // it.
                mp.prepareAsync(currentlyShownSound.getStreamUrl());

            }

            // Shows the loading state at once if the manager reports it after prepareAsync.
            refreshUI();

        }
    }

    /**
     * Function to pause playing sound
     * */
    public void pause() {

        // Pauses whatever the manager is playing, without checking the URL.
        mp.pause();

        // set Progress bar values
        refreshUI();

        // Stopped here explicitly because refreshUI stops the equalizer only while loading.
        equalizatorLayout.stop();
        
    }

    /**
     * Stops polling so the task does not move the thumb away from the user's finger during the
     * drag.
     */
    @Override
    /**
     * When user starts moving the progress handler
     * */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    /**
     * When user stops moving the progress hanlder
     * */
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Turns the released seek bar value into a position within the manager's current duration.
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);
        // Posts the progress task again, which onStartTrackingTouch had removed.
        refreshUI();
    }

    /**
     * Left empty so seeking happens once, on release, not on every step of the drag.
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
    }

    @Override
    public void onError(String errorMsg) {
        // Re-enables the play button so the user can retry; the selected state and seek bar are
        // left as they were.
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Starts as soon as preparation ends; the refresh then sees not-loading, posts the
        // progress loop and starts the equalizer.
        mp.start();
        refreshUI();
    }

    @Override
    public void onCompletion() {
        mp.stop();
        // After stop, isPlaying is false, so the button shows the play image and the progress loop
        // ends after its next run.
        refreshUI();
    }

    /**
     * Buffering is ignored; loading state is read only from mp.isLoading during a refresh.
     */
    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {

    }

    /**
     * Runnable updating the progress bar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Uses contains, looser than the equals in isCurrentSongTheSongDisplayed; once playback
        // pauses the loop ends, and refreshUI must post it again.
        public void run() {

            if (mp.getDataSource() != null && mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {

                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Updating progress bar
                int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);

                // Running this again after 100 milliseconds
                if (mp.isPlaying()) mHandler.postDelayed(this, 100);

            }

        }
    };

    public void songChanged(GBSound pSound, boolean autoPlay) {

        // Autoplay starts the new sound only when nothing is playing, so a playing sound continues
        // and this view shows the new one as idle.
        currentlyShownSound = pSound;
        if (autoPlay && !mp.isPlaying()) play();
        refreshUI();

    }

    /**
     * Each button gets a state-list drawable tinted with mainColor; copying each bitmap gives the
     * half-opacity pressed variant its own mutable pixels, separate from d, which is also used for
     * the normal state.
     */
    private void manageButtonsColor(Context c, int mainColor){
        Resources res = c.getResources();

        Drawable d = res.getDrawable(R.drawable.player_pause_button_retina);
        Bitmap bit = ((BitmapDrawable)d).getBitmap();
        bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        BitmapDrawable bd = new BitmapDrawable(res, bit);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching entry, so selected plus pressed comes before
        // selected alone. Likewise, the pressed play image wins over the disabled entry when both
        // apply.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, UiUtils.addOpacity(bd,0.5f));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, d);

        d = res.getDrawable(R.drawable.player_play_button_retina);
        bit = ((BitmapDrawable)d).getBitmap();
        bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        bd = new BitmapDrawable(res, bit);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
        // The play button's image vanishes while refreshUI disables it during loading.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        // An empty state set matches every state, so it must come last or it would hide the
        // entries after it.
        stateListDrawable.addState(new int[]{}, d);
        btnPlay.setImageDrawable(stateListDrawable);
        btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        //forward
        stateListDrawable = new StateListDrawable();

        d = res.getDrawable(R.drawable.player_right_button_retina);
        bit = ((BitmapDrawable)d).getBitmap();
        bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        bd = new BitmapDrawable(res, bit);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
        // Disabled uses the same half-opacity image as pressed.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[]{}, d);
        btnForward.setImageDrawable(stateListDrawable);
        btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);


        //backward
        stateListDrawable = new StateListDrawable();

        d = res.getDrawable(R.drawable.player_left_button_retina);
        bit = ((BitmapDrawable)d).getBitmap();
        bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        bd = new BitmapDrawable(res, bit);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[]{}, d);
        btnBackward.setImageDrawable(stateListDrawable);
        btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        //progress
        int size =res.getDimensionPixelSize(R.dimen.sound_player_progress_cursor_height);
        // Scaled to a square of the dimension's pixel size, without filtering.
        Bitmap bm = Bitmap.createScaledBitmap(((BitmapDrawable)res.getDrawable(R.drawable.player_cursor_retina)).getBitmap(), size, size, false);

        BitmapDrawable thumbDrawable = new BitmapDrawable(res, bm);
        thumbDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);


        songProgressBar.setThumb(thumbDrawable);

        // The cast relies on the layout giving the seek bar a LayerDrawable; one filter tints all
        // its layers.
        LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
        ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // The progress loop ends with the view; a new view starts its own from refreshUI.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Without the removal above, the self-reposting task would keep running every 100 ms while
        // the manager plays.
        super.onDetachedFromWindow();
    }
}
