/*
 * Static audio playback facade that keeps one playlist and one player controller for the whole
 * process and relays controller events to two listener lists. A play request takes a Music from
 * the playlist, notifies listeners with onRefresh, then hands the song's URL to the controller.
 * The controller reports back through an inner listener. Completion or error advances with
 * next(false), while buffering, progress and play/pause events fan out to registered listeners.
 * The play mode in Config decides how next and prev move through the playlist. A flag set on each
 * new play makes the next resume also send onPlay to PlayerListener subscribers.
 */
package com.dorbedor.music.core;

import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.service.AudioPlayerService;
import com.dorbedor.music.service.PlayerController;
import com.dorbedor.music.service.PlayerControllerListener;

import java.util.ArrayList;

public class AudioPlayerProxy_Test {

	private static ArrayList<PlayerControllerListener> mPlayerListenerList = new ArrayList<PlayerControllerListener>();
	/**
	 * Second subscriber list, for PlayerListener callbacks; it receives progress and toggle events
	 * but not buffering or refresh.
	 */
	private static ArrayList<PlayerListener> mPlayerListenerList2 = new ArrayList<PlayerListener>();
	private static AudioPlayeList mPlayList = new AudioPlayeList();
	private static PlayerController mPlayerController = new PlayerController();
	/**
	 * Set by each _play and cleared on the first resume that reaches at least one PlayerListener,
	 * so onPlay goes out once per new track.
	 */
	private static boolean mIsNeedToOnPlay = false;
	private static ListenerForPlayerController mListenerForPlayerController = new ListenerForPlayerController();
	static {
		// Runs once when the class loads, so the controller already reports to this class before
		// any static method can be called.
		mPlayList.init();
		mPlayerController.init();
		mPlayerController.registerPlayerListener(mListenerForPlayerController);
	}

	/**
	 * Bridges controller callbacks back into this class; a refresh from the controller is ignored
	 * here because _play sends its own.
	 */
	private static class ListenerForPlayerController implements
			PlayerControllerListener {

		@Override
		public void onComplete() {
			// Completion and error both advance without user intent, so in play mode 2 the same
			// song starts again.
			next(false);
		}

		@Override
		public void onError() {
			next(false);
		}

		@Override
		public void onRefresh(Music music) {
		}

		@Override
		public void onBuffing(int percent) {
			AudioPlayerProxy_Test.onBuffing(percent);
		}

		@Override
		public void onProgress(float percent, long playTime) {

			AudioPlayerProxy_Test.onProgress(percent, playTime);
		}

		@Override
		public void onToggle(boolean isPlay) {
			
			AudioPlayerProxy_Test.onToggle(isPlay);
		}
	}

	public static int getCurrentPlayingIndex() {
		return mPlayList.getCurrentIndex();
	}

	public static Music getCurrentPlayingMusic() {
		return mPlayList.getCurrent();
	}

	public static ArrayList<Music> getPlayList() {
		return mPlayList.getCurrentPlayList();
	}

	public static void playMusic(boolean isFromUser, Music music) {
		_play(isFromUser, music);

	}

	public static void addToPlaylist(Music music, boolean isPlay) {
		// addToPlayList returns where the song landed; pointing the current index there lets next
		// and prev continue from it.
		int insertIdx = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, music);
		if (isPlay) {
			mPlayList
					.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_DEFAULT);
			mPlayList.setCurrentIndex(insertIdx);
			_play(true, music);
		}
	}

	public static void addToPlaylist(ArrayList<Music> musicList, boolean isPlay) {
		int insertIdx = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, musicList);

		if (isPlay) {
			mPlayList
					.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_DEFAULT);
			mPlayList.setCurrentIndex(insertIdx);
			// The batch starts playing from its first element, at the index addToPlayList
			// returned.
			_play(true, musicList.get(0));
		}
	}

	public static void addToRadioListThenPlay(int type, ArrayList<Music> radios) {

	}

	public static void addToRadioList(int type, ArrayList<Music> radios) {

	}
	
	public static void addCacheMusicListThenPlay(ArrayList<Music> musicList){
		if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_RADIO){
			BasePlayerActivity.showMusicPlayer();
		}

	}
	
	public static void addFavMusicListThenPlay(ArrayList<Music> musicList){
		if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_RADIO){
			BasePlayerActivity.showMusicPlayer();
		}
	}
	
	public static void addTempleMusicListThenPlay(ArrayList<Music> musicList){
		addToPlaylist(musicList, true);  
	}
	
	public static void addTempleMusicList(ArrayList<Music> musicList) {
		 addToPlaylist(musicList, false);
	}
	
	public static void addTempleMusicListThenPlay(Music music){
		addToPlaylist(music, true);
	}
	
	public static void addTempleMusicList(Music music) {
		 addToPlaylist(music, false);
	}

	public static ArrayList<Music> getRadioList(int radioType) {
		return null;
	}

	public static void removeMusicFromPlayList(Music music) {
		mPlayList.remove(music);
	}

	public static void clearPlayList() {
		mPlayList.clearPlaylist();
	}

	public static void playSpecifiedMusic(Music music, boolean isFromUser) {
		// indexOf matches by equals within the current list, and the position set here is where
		// next and prev start from.
		mPlayList.setCurrentIndex(mPlayList.getCurrentPlayList()
				.indexOf(music));
		_play(isFromUser, music);
	}

	public static void next(boolean isFromUser) {
		// An empty list has no next song in any mode.
		if (mPlayList.getCurrentPlayList().size() == 0) {
			return;
		}
		Music tempMusic = null;
		// Modes 0 and 1 both step forward; mode 2 repeats the current song unless the user asked
		// to skip; mode 3 jumps to a random index.
		if (Config.CURRENT_PLAY_MODE == 0) {
			tempMusic = mPlayList.next();
		}  else if(Config.CURRENT_PLAY_MODE == 1){
			tempMusic = mPlayList.next();
		} else if (Config.CURRENT_PLAY_MODE == 2) {
			if (isFromUser) {
				tempMusic = mPlayList.next();
			} else {
				tempMusic = mPlayList.getCurrent();
			}
		} else if (Config.CURRENT_PLAY_MODE == 3) {
			// Math.random() is below 1, so the index is already in [0, size).
			int tempIndex = (int) (Math.random() * mPlayList
					.getCurrentPlayList().size());
			tempIndex = tempIndex % mPlayList.getCurrentPlayList().size();
			// A pick equal to the current index moves one ahead, wrapping to 0. With 4 songs and
			// current index 3, a roll of 3 becomes 4 and then 0; with one song, the same song
			// replays.
			if (mPlayList.getCurrentIndex() == tempIndex) {
				tempIndex++;
				if (tempIndex >= mPlayList.getCurrentPlayList().size()) {
					tempIndex = 0;
				}
			}
			mPlayList.setCurrentIndex(tempIndex);
			tempMusic = mPlayList.getCurrent();
		}
		_play(isFromUser, tempMusic);
	}

	public static void prev(boolean isFromUser) {
		Music tempMusic = null;
		// Mirrors next, except that modes 0, 1 and user-driven mode 2 step backward; random mode
		// makes the same pick as next.
		if (Config.CURRENT_PLAY_MODE == 0) {
			tempMusic = mPlayList.prev();
		} else if(Config.CURRENT_PLAY_MODE == 1){
			tempMusic = mPlayList.prev();
		} else if (Config.CURRENT_PLAY_MODE == 2) {
			if (isFromUser) {
				tempMusic = mPlayList.prev();
			} else {
				tempMusic = mPlayList.getCurrent();
			}
		} else if (Config.CURRENT_PLAY_MODE == 3) {
			int tempIndex = (int) (Math.random() * mPlayList
					.getCurrentPlayList().size());
			tempIndex = tempIndex % mPlayList.getCurrentPlayList().size();
			if (mPlayList.getCurrentIndex() == tempIndex) {
				tempIndex++;
				if (tempIndex >= mPlayList.getCurrentPlayList().size()) {
					tempIndex = 0;
				}
			}
			mPlayList.setCurrentIndex(tempIndex);
			tempMusic = mPlayList.getCurrent();
		}
		_play(isFromUser, tempMusic);
	}

	public static void stop() {
		mPlayerController.stop();
	}

	public static void seekTo(int percent) {
		mPlayerController.seekTo(percent);
	}

	public static void setPlayerService(AudioPlayerService playerService) {

	}

	public static void toggle() {
		mPlayerController.toggle();
	}

	/*--------------------------------
	 * Player Controller Listener
	 *--------------------------------*/

	private static void onRefresh(Music music) {
		// Listeners hear of the new track before the activity's info view is updated.
		for (PlayerControllerListener listener : mPlayerListenerList) {
			listener.onRefresh(music);
		}
		BasePlayerActivity.showMusicInfo( music);
	}

	private static void onBuffing(int percent) {
		// Buffering goes only to PlayerControllerListener subscribers.
		for (PlayerControllerListener listener : mPlayerListenerList) {
			listener.onBuffing(percent);
		}
	}

	private static void onProgress(float percent, long playTime) {
		for (PlayerControllerListener listener : mPlayerListenerList) {
			listener.onProgress(percent, playTime);
		}
		
		for (PlayerListener listener : mPlayerListenerList2) {
			listener.onProgress(percent, playTime);
		}
	}

	private static void onToggle(boolean isPlay) {
		for (PlayerControllerListener listener : mPlayerListenerList) {
			listener.onToggle(isPlay);
		}
		for (PlayerListener listener: mPlayerListenerList2) {
			if (isPlay) {
				// Resume is reported before onPlay, so a listener sees onContinuePlay first.
				listener.onContinuePlay();
				// Every PlayerListener gets onPlay; the flag is cleared after the loop, and with
				// none registered it stays set.
				if (mIsNeedToOnPlay) {
					listener
							.onPlay(getCurrentPlayingMusic());
				}
			} else {
				listener.onMusicPause();
			}
		}
		if (isPlay && !mPlayerListenerList2.isEmpty()) {
			mIsNeedToOnPlay = false;
		}
	}

	public static void registerPlayerListener(
			PlayerControllerListener listener) {
		if (mPlayerListenerList == null) {
			mPlayerListenerList = new ArrayList<PlayerControllerListener>();
		}

		// The contains check stops duplicate registration, so each listener is called once per
		// event; the PlayerListener overload keeps the same rule.
		if (!mPlayerListenerList.contains(listener)) {
			mPlayerListenerList.add(listener);
		}
	}

	public static void unregisterPlayerListener(
			PlayerControllerListener listener) {
		if (mPlayerListenerList != null) {
			mPlayerListenerList.remove(listener);
		}
	}
	
	public static void registerPlayerListener(
			PlayerListener listener) {
		if (mPlayerListenerList2 == null) {
			mPlayerListenerList2 = new ArrayList<PlayerListener>();
		}

		if (!mPlayerListenerList2.contains(listener)) {
			mPlayerListenerList2.add(listener);
		}
	}

	public static void unregisterPlayerListener(
			PlayerListener listener) {
		if (mPlayerListenerList2 != null) {
			mPlayerListenerList2.remove(listener);
		}
	}


	public static void setPlayerList(ArrayList<Music> playList) {
		
	}

	private static void _play(boolean isFromUser, Music music) {
		
		// onRefresh runs before the URL reaches the controller, and the flag is set afterwards, so
		// the next onToggle(true) delivers onPlay for this track.
		onRefresh(music);
		mPlayerController.play(music.getMusicUrl());
		mIsNeedToOnPlay = true;
	}
}
