// Stand-in for the old LibVLC API's LibVLC, because that API is not served.
package org.videolan.libvlc;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A player engine on android.media.MediaPlayer. It plays one media location (MRL: a URL or file
 * path) at a time and reports playing, paused, stopped, end reached and error through
 * EventHandler. Make it on a thread with a Looper; the player's callbacks come there.
 */
public class LibVLC {

	private MediaPlayer mPlayer;
	private boolean mPrepared;

	/**
	 * Stops what is playing and starts the given location once it is prepared.
	 */
	public void playMRL(String mrl) {
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				play();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
				return true;
			}
		});
		try {
			mPlayer.setDataSource(mrl);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
		}
	}

	/**
	 * Resumes the current media. Does nothing before it is prepared.
	 */
	public void play() {
		if (mPrepared) {
			mPlayer.start();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
		}
	}

	/**
	 * Does nothing before the media is prepared.
	 */
	public void pause() {
		if (mPrepared) {
			mPlayer.pause();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			release();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** Position in milliseconds, 0 when nothing is prepared. */
	public long getTime() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/** Length in milliseconds, 0 when nothing is prepared. */
	public long getLength() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	/**
	 * Seeks to a fraction of the length (0.5f is the middle). Does nothing before the media is
	 * prepared.
	 */
	public void setPosition(float pos) {
		if (mPrepared) {
			mPlayer.seekTo((int) (pos * mPlayer.getDuration()));
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}
}
