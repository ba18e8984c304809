/*
 * A compact audio player view for one sound's stream: play/pause, next/previous, a seek bar and a
 * loading spinner, all tinted with one main color. It drives the shared SoundManager singleton and
 * receives its callbacks. Almost every action ends in refreshUI, which compares the displayed
 * sound's stream URL with the manager's data source, then sets the buttons, spinner and seek bar
 * and reports start or stop to the outer listener. setListener and then initUI must be called
 * before use: initUI binds the widgets and ends with refreshUI, which calls the listener directly.
 * While a stream plays, a Handler runnable moves the seek bar every 100 ms.
 */
package com.obvizo.v2.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudNewPlayer extends RelativeLayout
        implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

    // Media Player
    private SoundManager mp = SoundManager.instance();

    // Handler to update the progress bar
    private Handler mHandler = new Handler();

    private static final String TAG = SoundCloudNewPlayer.class.getSimpleName();
    /**
     * This is the layout inflated by initUI. Every widget field below is looked up inside it.
     */
    private static final int ID = R.layout.sound_cloud_new_player;
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private SeekBar songProgressBar;
    private ProgressBar loadingIndicator;
    /**
     * Set only by songChanged. While it is null, play only logs a warning.
     */
    private GBSoundCloud currentlyShownSound;

    private SoundCloudNewPlayerListener listener;

    public SoundCloudNewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundCloudNewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SoundCloudNewPlayer(Context context) {
        super(context);
    }

    /**
     * Every touch reaching the layout is consumed, so touches never fall through to views behind
     * the player.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setListener(SoundCloudNewPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Initialize all UI elements
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initUI(Context c, int mainColor) {
        // The layout is attached to this view, which the findViewById calls below depend on.
        LayoutInflater.from(c).inflate(ID, this, true);

        // Buttons
        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);

        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);

        // UI
        manageButtonsColor(c, mainColor);

        loadingIndicator.getIndeterminateDrawable()
                .setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        btnForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.clickOnNext();
            }
        });

        btnBackward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.clickOnPrevious();
            }
        });

        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // check if song is playing
                if (currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl())) {
                    pause();
                } else {
                    // Resume song
                    play();
                }
            }
        });

        // This sets the initial state, so the listener must already be set.
        refreshUI();
    }

    public void setRewindEnabled(boolean isEnabled) {
        btnBackward.setEnabled(isEnabled);
    }

    public void setForwardEnabled(boolean isEnabled) {
        btnForward.setEnabled(isEnabled);
    }

    // ----------------------------------------------------------------------------------
    // Status checking functions
    // ----------------------------------------------------------------------------------

    public boolean isCurrentSongTheSongDisplayed() {
        // This requires an exact URL match, whereas the progress task accepts a data source that
        // merely contains the URL.
        return currentlyShownSound != null
                && currentlyShownSound.getStreamUrl() != null
                && mp.dataSource != null
                && currentlyShownSound.getStreamUrl().equals(mp.dataSource);
    }

    // ----------------------------------------------------------------------------------
    // User Interface functions
    // ----------------------------------------------------------------------------------

    public void refreshUI() {

        if (isCurrentSongTheSongDisplayed()) {
            // Song is the song shown
            // Set Play Button according to the player state
            if (mp.isPlaying())
                btnPlay.setSelected(true);
            else
                btnPlay.setSelected(false);

            // While the stream loads, play is disabled and the spinner shown. The listener hears
            // stop until playback really starts.
            if (mp.isLoading()) {
                btnPlay.setEnabled(false);
                GBLog.e("DORIAN", "VISIBLE");
                loadingIndicator.setVisibility(View.VISIBLE);
                listener.clickOnStop();
            }
            else {
                // Start updating time to reflect current song info
                mHandler.post(mUpdateTimeTask);
                // The progress task was just posted; it keeps rescheduling itself only while
                // playing. Each refresh posts it again.
                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);
                // Start is reported only when the manager is actually playing, not merely
                // prepared.
                if (mp.isPlaying()) {
                    listener.clickOnStart();
                }
            }


        } else {
            // This is not this player's current song //
            // Remove seekbar update if any
            mHandler.removeCallbacks(mUpdateTimeTask);

            // Reset Progress bar
            songProgressBar.setMax(100);
            // With max 100, progress is treated as a percentage, matching what the progress task
            // computes.
            songProgressBar.setProgress(0);

            // Reset Play Button
            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);

            // Indicator
            loadingIndicator.setVisibility(View.INVISIBLE);

            // Progress bar
            songProgressBar.setEnabled(false);
            // Stop is reported whenever the displayed sound is not the manager's current one,
            // including when nothing is loaded.
            listener.clickOnStop();
        }
    }

    /**
     * Update timer on seekbar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // currentlyShownSound is dereferenced here once a data source exists, so the task
            // assumes a sound has been shown.
            if (mp.getDataSource() != null && mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Calculate Progress Percentage
                int progress = (Utils.getProgressPercentage(currentDuration, totalDuration));

                // Update progress bar
                songProgressBar.setProgress(progress);

                // The loop ends on pause or completion. The next refreshUI starts it again.
                if (mp.isPlaying()) {
                    // Run again after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    // ----------------------------------------------------------------------------------
    // Media Player functions
    // ----------------------------------------------------------------------------------

    /**
     * Play current soundcloud song
     */
    public void play() {
        // Registering on every play makes this view the one that receives onReadyToPlay,
        // onCompletion and onError.
        mp.setMediaPlayerListener(this);

        if (currentlyShownSound == null)
            GBLog.w(TAG, "No sound to play");
        else {
            // There are three cases. First, this stream is prepared but not playing, so it
            // resumes. Second, something is playing, so it is paused and this stream is loaded.
            // Third, nothing is playing or prepared, so this stream is loaded. Loading finishes in
            // onReadyToPlay.
            if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
                // Resume song
                mp.start();
            } else if (mp.isPlaying()) {
                mp.pause();
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }
            else
                mp.prepareAsync(currentlyShownSound.getStreamUrl());

            refreshUI();
        }
    }

    /**
     * Pause current soundcloud song
     * This function will simply pause, not seeking to 0
     */
    public void pause() {
        // The position is kept, so the next play resumes through the prepared branch of play().
        mp.pause();
        refreshUI();
        listener.clickOnStop();
    }

    /**
     * Called when the seek bar progress changes
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        // Do nothing
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar progress is converted to a time in the stream through
        // Utils.progressToTimer, using the manager's total duration.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();

        int currentPosition = Utils.progressToTimer(
                songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        refreshUI();
    }

    /**
     * Change the new sound cloud song to play
     */
    public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay) {
        // autoPlay is ignored while anything is playing, so a running stream is not interrupted.
        // The refresh then shows this sound as stopped if it is not the current one.
        currentlyShownSound = pSoundCloud;

        if (autoPlay && !mp.isPlaying())
            play();

        refreshUI();
    }

    /**
     * If error loading track
     * @param errorMessage
     */
    @Override
    public void onError(String errorMessage) {
        // This restores the controls without refreshUI, so the listener hears nothing about the
        // failure.
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * When the player is ready to play
     */
    @Override
    public void onReadyToPlay() {
        // Playback begins as soon as the asynchronous prepare started by play() finishes.
        mp.start();
        refreshUI();
    }

    /**
     * When the stream has ended
     */
    @Override
    public void onCompletion() {
        // After stopping, refreshUI sets the controls and the listener is told to stop once more.
        mp.stop();

        refreshUI();
        listener.clickOnStop();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    // ----------------------------------------------------------------------------------
    // Private Helper functions functions
    // ----------------------------------------------------------------------------------

    private void manageButtonsColor(Context c, int mainColor) {
        // A StateListDrawable uses the first state set that matches, so the order matters.
        // Selected+pressed comes before selected, pressed before disabled, and the empty set comes
        // last as the default. Selected means playing and shows the pause icon. A disabled play
        // button is fully transparent. The forward and back buttons use half opacity both when
        // pressed and when disabled.
        Resources res = c.getResources();
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Play Button
        stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_pause_button_retina), mainColor)), 0.5f));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_pause_button_retina), mainColor)));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_play_button_retina), mainColor)), 0.5f));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        stateListDrawable.addState(new int[]{}, new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_play_button_retina), mainColor)));

        // Button image as source
        btnPlay.setImageDrawable(stateListDrawable);

        // Forward Button
        StateListDrawable stateListDrawable1 = new StateListDrawable();

        stateListDrawable1.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_right_button_retina), mainColor)), 0.5f));
        stateListDrawable1.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_right_button_retina), mainColor)), 0.5f));
        stateListDrawable1.addState(new int[]{}, new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_right_button_retina), mainColor)));

        // Button image as source
        btnForward.setImageDrawable(stateListDrawable1);

        // Backward Button
        StateListDrawable stateListDrawable2 = new StateListDrawable();

        stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_left_button_retina), mainColor)), 0.5f));
        stateListDrawable2.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_left_button_retina), mainColor)), 0.5f));
        stateListDrawable2.addState(new int[]{}, new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_left_button_retina), mainColor)));

        // Button image as source
        btnBackward.setImageDrawable(stateListDrawable2);

        // Seek bar
        songProgressBar.setThumb(new BitmapDrawable(res, UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.player_cursor_retina), mainColor)));
        // These casts need the seek bar's progress drawable to be a LayerDrawable with a
        // ClipDrawable progress layer and a NinePatchDrawable background. Both layers are
        // multiplied by the main color.
        LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
        ClipDrawable progressDrawable = (ClipDrawable) ld.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY); // replacement color
        NinePatchDrawable backgroundDrawable = (NinePatchDrawable) ld.findDrawableByLayerId(android.R.id.background);
        backgroundDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY); // replacement color
    }

    @Override
    protected void onDetachedFromWindow() {
        // The progress loop ends with the view; a new view starts its own from refreshUI.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDetachedFromWindow();
    }

    // ----------------------------------------------------------------------------------
    // Nested Classes
    // ----------------------------------------------------------------------------------

    public interface SoundCloudNewPlayerListener {
        public void clickOnNext();

        public void clickOnShare();

        public void clickOnPrevious();

        public void clickOnStart();

        public void clickOnStop();
    }
}
