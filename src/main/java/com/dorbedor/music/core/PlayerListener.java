/*
 * Playback event callbacks; the audio proxy sends progress, resume, pause and per-track onPlay to
 * these.
 */
package com.dorbedor.music.core;

import com.dorbedor.music.entity.Music;

public interface PlayerListener {

	void onBuffing(int Percent);

	void onProgress(float percent, long playTime);

	void onPlay(Music music);

	void onContinuePlay();

	void onMusicPause();

	void onIdle();
	
	void onOneSongComplete();
}
