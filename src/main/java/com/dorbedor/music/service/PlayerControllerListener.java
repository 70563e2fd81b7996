/*
 * Callbacks that report refresh, buffering, progress, play state, completion and errors.
 */
package com.dorbedor.music.service;

import com.dorbedor.music.entity.Music;

public interface PlayerControllerListener {
	
	void onRefresh(Music music);

	void onBuffing(int progress);
	
	void onProgress(float percent, long playTime);
	
	void onToggle(boolean isNowPlay);
	
	void onComplete();

	void onError();
}
