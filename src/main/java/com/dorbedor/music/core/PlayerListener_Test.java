/*
 * Four playback callbacks: track refresh, progress with an int play time, buffering percent, and
 * play/pause toggle.
 */
package com.dorbedor.music.core;

import com.dorbedor.music.entity.Music;

public interface PlayerListener_Test {
	public void onRefresh(Music music);
	public void onProgress(float percent, int playTime);
	public void onBuffing(int percent);
	public void onToggle(boolean isPlay);
}
