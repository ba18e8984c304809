/*
 * Plays a section's live stream through the shared SoundManager and keeps the subclass's on-air
 * and player views in step with it. The settings come from the section's settings or a plugin's
 * parameters, and saveBundle writes them into the arguments so that onCreate can restore them
 * through recoverBundle. On each resume checkLive decides whether the live is on: it trusts the
 * player when this stream is playing or loading, and otherwise probes the stream URL on a worker
 * thread. The player callbacks and the probe all end in onLiveState, which does nothing once the
 * view is gone.
 */
package com.obvizo.v2.fragments.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * A live radio section: plays the section's stream through the SoundManager and tells the
 * subclass when the player state changes (refreshUI) and whether the live is on air
 * (manageIsLiveUI). The live is on while its stream answers; with scheduling enabled the stream is
 * checked again every minute while the screen shows.
 */
public abstract class LiveNewClassic extends SimpleNavbarFragment implements SoundManager.MediaPlayerListener {

    private static final String TAG = LiveNewClassic.class.getSimpleName();

    protected static final int FADE_IN_TIME = 500;
    /**
     * One minute in milliseconds, the gap between stream checks while scheduling is on.
     */
    private static final int LIVE_CHECK_DELAY = 60 * 1000;

    protected String mStreamUrl;
    protected boolean mSchedulingEnabled;
    protected boolean mIsFromPlugin;
    protected boolean mLiveOffDescriptionEnabled;

    /**
     * Set by onBufferingStart and cleared by onBufferingEnd or onError; isLoading counts it only
     * while the SoundManager holds this stream.
     */
    private boolean mBuffering;
    /**
     * Main-thread handler that runs the repeating check and also brings the probe's answer back
     * from the worker thread; onPause removes only mLiveCheck, so an answer already posted still
     * runs.
     */
    private final Handler mLiveCheckHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLiveCheck = new Runnable() {
        @Override
        public void run() {
            checkLive();
        }
    };

    public LiveNewClassic() {
        super(-1, -1);
    }

    public LiveNewClassic(int sectionIndex) {
        super(sectionIndex, -1);
        mStreamUrl = Settings.getGbsettingsSectionsStreamUrl(sectionIndex);
        mLiveOffDescriptionEnabled = Settings.getGbsettingsSectionsLiveoffdescriptionHtmlenabled(sectionIndex);
    }

    /** A live built from a plugin's parameters file rather than from the settings. */
    public LiveNewClassic(int sectionIndex, Properties params) {
        super(sectionIndex, -1);
        mIsFromPlugin = true;
        mStreamUrl = Utils.getValidSectionProperty(params.getProperty("streamUrl"), null);
        // Only the exact text "1" turns the off-air description on; a missing property, "true" or
        // "0" leave it off.
        mLiveOffDescriptionEnabled = "1".equals(params.getProperty("liveOffDescriptionHtmlEnabled"));
    }

    // --------------------------------------------------------------------
    // BUNDLE
    // --------------------------------------------------------------------

    protected void recoverBundle(Bundle b) {
        if (b == null) return;
        // sectionIndex keeps its current value when the key is missing, but the other keys fall
        // back to null or false, so a bundle without them clears the stream URL and the flags.
        mSectionIndex = b.getInt("sectionIndex", mSectionIndex);
        mStreamUrl = b.getString("streamUrl");
        mSchedulingEnabled = b.getBoolean("schedulingEnabled");
        mIsFromPlugin = b.getBoolean("isFromPlugin");
        mLiveOffDescriptionEnabled = b.getBoolean("liveOffDescriptionEnabled");
    }

    protected void saveBundle() {
        // Reuses the arguments already set, so keys that other code put there stay beside these
        // five.
        Bundle b = createOrGetBundle();
        b.putInt("sectionIndex", mSectionIndex);
        b.putString("streamUrl", mStreamUrl);
        b.putBoolean("schedulingEnabled", mSchedulingEnabled);
        b.putBoolean("isFromPlugin", mIsFromPlugin);
        b.putBoolean("liveOffDescriptionEnabled", mLiveOffDescriptionEnabled);
        setArguments(b);
    }

    protected Bundle createOrGetBundle() {
        Bundle b = getArguments();
        return b != null ? b : new Bundle();
    }

    // --------------------------------------------------------------------
    // LIFECYCLE
    // --------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system only has its arguments: the settings come back here.
        recoverBundle(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the callbacks back only when the player still holds this stream, so a stream
        // started from another screen keeps its own listener.
        if (isStreamHeld()) {
            SoundManager.instance().setMediaPlayerListener(this);
        }
        checkLive();
    }

    @Override
    public void onPause() {
        // Stops the repeating check while the screen is not in front; onResume starts it again
        // through checkLive.
        mLiveCheckHandler.removeCallbacks(mLiveCheck);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The stream plays on once the screen is gone; only the listener is let go.
        if (isStreamHeld()) {
            SoundManager.instance().setMediaPlayerListener(null);
        }
        super.onStop();
    }

    // --------------------------------------------------------------------
    // PLAYER
    // --------------------------------------------------------------------

    protected abstract void refreshUI();

    protected abstract void manageIsLiveUI(boolean isLiveOn);

    protected abstract void enablePlayButton(boolean enable);

    private boolean isStreamHeld() {
        // False when mStreamUrl is null, and whenever the player's data source is any other URL.
        return mStreamUrl != null && mStreamUrl.equals(SoundManager.instance().getDataSource());
    }

    protected boolean isPlaying() {
        return SoundManager.instance().isPlaying(mStreamUrl);
    }

    protected boolean isLoading() {
        return isStreamHeld() && (SoundManager.instance().isLoading() || mBuffering);
    }

    protected void play() {
        SoundManager sm = SoundManager.instance();
        sm.setMediaPlayerListener(this);
        // A prepared stream starts at once; otherwise the answer comes later through
        // onReadyToPlay, which starts it and marks the live on.
        if (sm.isPrepared(mStreamUrl)) {
            sm.start();
        } else {
            sm.prepareAsync(mStreamUrl);
        }
        refreshUI();
    }

    protected void pause() {
        SoundManager.instance().pause();
        refreshUI();
    }

    @Override
    public void onReadyToPlay() {
        SoundManager.instance().start();
        onLiveState(true);
    }

    @Override
    public void onError(String errorMessage) {
        GBLog.w(TAG, "Live stream failed: " + errorMessage);
        // Cleared so that isLoading does not stay true after a failed stream.
        mBuffering = false;
        onLiveState(false);
    }

    @Override
    public void onCompletion() {
        // A live stream that ends has gone off air.
        onLiveState(false);
    }

    @Override
    public void onBufferingStart() {
        mBuffering = true;
        if (getView() != null) refreshUI();
    }

    @Override
    public void onBufferingEnd() {
        mBuffering = false;
        if (getView() != null) refreshUI();
    }

    private void onLiveState(boolean isOn) {
        // Player callbacks and the probe's answer can arrive after the view is destroyed; they are
        // dropped then.
        if (getView() == null) return;
        manageIsLiveUI(isOn);
        refreshUI();
    }

    /**
     * Asks the stream whether it is on air, unless it is already playing or loading here, and shows
     * the answer; the play button waits for it.
     */
    private void checkLive() {
        // Drops any queued check first, so repeated calls on each resume and each tick leave at
        // most one pending.
        mLiveCheckHandler.removeCallbacks(mLiveCheck);
        if (mSchedulingEnabled) {
            mLiveCheckHandler.postDelayed(mLiveCheck, LIVE_CHECK_DELAY);
        }
        // While this stream plays or loads, the player's state is the answer and no request is
        // made.
        if (isPlaying() || isLoading()) {
            onLiveState(true);
            return;
        }
        if (mStreamUrl == null) {
            onLiveState(false);
            return;
        }
        enablePlayButton(false);
        // The URL is worked out here on the main thread; only the final string goes to the worker
        // thread.
        final String url = DataManager.instance().getItemsAbsoluteUrl(mStreamUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean on = false;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each to connect and to read the answer, so an unreachable stream
                    // is reported off after about 20 seconds at most.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    // A status such as 200 counts as on air; 404 or 500 count as off, as does any
                    // exception below.
                    on = c.getResponseCode() < 400;
                    c.disconnect();
                } catch (Exception e) {
                    GBLog.w(TAG, "Live stream unreachable " + url + ": " + e.getMessage());
                }
                final boolean isOn = on;
                // The answer goes back to the main thread because manageIsLiveUI and refreshUI
                // touch views.
                mLiveCheckHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLiveState(isOn);
                    }
                });
            }
        }).start();
    }
}
