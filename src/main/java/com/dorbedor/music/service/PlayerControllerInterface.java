/*
 * Playback commands a controller accepts: play, toggle, stop, seek.
 */
package com.dorbedor.music.service;

public interface PlayerControllerInterface {

	void play(String uri);
	
	void toggle();
	
	void stop();
	
	void seekTo(int progress);
}
