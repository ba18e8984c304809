package com.obvizo.v2.utils.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.utils.GBLog;

/**
 * The app's one sound player: wraps a MediaPlayer, remembers which stream it holds and whether it
 * is loading or prepared, and tells its listener how the stream goes.
 */
public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	private static final String TAG = SoundManager.class.getSimpleName();

	public interface MediaPlayerListener {
		void onError(String errorMessage);

		void onReadyToPlay();

		void onCompletion();

		void onBufferingStart();

		void onBufferingEnd();
	}

	/**
	 * One player shared by all screens, so a stream and its state outlive the screen that started
	 * it.
	 */
	private static SoundManager sInstance;

	/** The URL of the stream held, as it was given. */
	public String dataSource;

	private MediaPlayer mPlayer;
	private boolean mLoading;
	private boolean mPrepared;
	/**
	 * One listener at a time; setting a new one replaces the previous.
	 */
	private MediaPlayerListener mListener;

	public static synchronized SoundManager instance() {
		if (sInstance == null) {
			sInstance = new SoundManager();
		}
		return sInstance;
	}

	public void setMediaPlayerListener(MediaPlayerListener l) {
		mListener = l;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Loads the stream at the URL; the listener hears onReadyToPlay once it can start, or onError.
	 */
	public void prepareAsync(String url) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnInfoListener(this);
		} else {
			// reset brings a used player back to idle, where setDataSource is accepted again.
			mPlayer.reset();
		}
		// Kept as given, not the absolute URL handed to the player, so isPlaying(url) and
		// isPrepared(url) compare with the caller's form.
		dataSource = url;
		mPrepared = false;
		try {
			mPlayer.setDataSource(DataManager.instance().getItemsAbsoluteUrl(url));
			// Set before prepareAsync; onPrepared or onError clears it.
			mLoading = true;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			GBLog.e(TAG, "Stream not loaded " + url, e);
			mLoading = false;
			if (mListener != null) mListener.onError(e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mLoading = false;
		mPrepared = true;
		if (mListener != null) mListener.onReadyToPlay();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mLoading = false;
		mPrepared = false;
		if (mListener != null) mListener.onError("Media error " + what + "/" + extra);
		// Returning true marks the error handled, so the player does not call onCompletion after
		// it.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) mListener.onCompletion();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Without a listener, false leaves the info unhandled.
		if (mListener == null) return false;
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mListener.onBufferingStart();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mListener.onBufferingEnd();
		}
		return true;
	}

	public void start() {
		// Calls before preparation are ignored, not kept for later.
		if (mPrepared) mPlayer.start();
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) mPlayer.pause();
	}

	/** Stops the stream; it must be prepared again to play. */
	public void stop() {
		// mPrepared is cleared whatever its state, so start and seekTo do nothing until the next
		// prepareAsync.
		if (mPrepared) mPlayer.stop();
		mPrepared = false;
		mLoading = false;
	}

	public void seekTo(int ms) {
		if (mPrepared) mPlayer.seekTo(ms);
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public boolean isPlaying(String url) {
		// True only for the stream held, compared with the URL as it was given to prepareAsync.
		return isPlaying() && url != null && url.equals(dataSource);
	}

	public boolean isLoading() {
		return mLoading;
	}

	public boolean isPrepared(String url) {
		return mPrepared && url != null && url.equals(dataSource);
	}

	/** @return the stream's duration in ms, 0 before it is prepared */
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}
}
