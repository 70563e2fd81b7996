/*
 * Static front end between the app and AudioPlayerService. It keeps one shared AudioPlayeList,
 * chooses which of its playlists is current, adds songs to them and moves the current index. Next
 * and previous steps run synchronously on the caller's thread through
 * EventHandler.dispatchMessage. Starting a song is posted to a dedicated looper thread, which
 * picks the local file or the network URL and then asks the main-thread UIHandler to show the
 * song. startWorkThread() and setPlayerService() must run before playback calls, because several
 * paths use mWorkHandler or mPlayService without checks.
 */
package com.dorbedor.music.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Radio;
import com.dorbedor.music.service.AudioPlayerService;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

public class AudioPlayerProxy {
	private static final int MESSID_NEXT_SONG = 0;
	private static final int MESSID_PREV_SONG = 1;
	private static final int MESSID_PLAY_SONG = 2;
	private static final int MESSID_ADD_TO_TEMP_MUSICLIST = 3;
	/**
	 * Shares the value 0 with MESSID_NEXT_SONG; they do not clash because only UIHandler receives
	 * this id.
	 */
	private static final int MESSID_UPDATE_UI = 0;
	/**
	 * Written both by the thread calling next()/prev() and by the worker thread, hence volatile;
	 * while it is true, next() and prev() drop incoming calls.
	 */
	public static volatile boolean isWorking = false;
	private static Handler mWorkHandler;
	private static Handler mUIHandler;
	/**
	 * Single shared playlist store; every playlist read and change in this class goes through it.
	 */
	private static AudioPlayeList mPlayList = new AudioPlayeList();
	private static AudioPlayerService mPlayService;
	private static ArrayList<PlayerListener> mPlayerListenerList;

	static {
		// Runs once when the class is first loaded, so the playlists exist before any static
		// method reaches them.
		mPlayList.init();
	}

	public static void paddingLocalMusicList() {
	}

	public static int getCurrentPlayingIndex() {
		return mPlayList.getCurrentIndex();
	}

	public static Music getCurrentPlayingMusic() {
		// Song at the current index of the current playlist; the play path reads it again on the
		// worker thread, so it sees the index at handling time.
		return mPlayList.getCurrent();
	}

	/**
	 * 启动播放，立即，重新开始
	 */
	private static void playSongFromCurrentPlayList(boolean isFromUser) {
		// Checked on the caller's thread: a null song, missing id or negative id stops playback at
		// once instead of posting anything.
		Music music = getCurrentPlayingMusic();
		if(music == null || music.getMusicId() == null || music.getMusicId() < 0) {
			//音乐为空，或者没有可以播放的ID，则停止
			mPlayService.stop();
			return;
		}
		// isFromUser travels in msg.obj as a boxed Boolean, which EventHandler casts back; the
		// song itself is read again when the worker handles the message.
		mWorkHandler.sendMessage(mWorkHandler
				.obtainMessage(MESSID_PLAY_SONG, 0, 0, isFromUser));
	}

	public static void stop() {
		if (mPlayService != null) {
			mPlayService.stop();
		}
	}

	/**
	 * 播放下一曲
	 */
	public static void next(boolean fromUser) {
		// mWorkHandler is assigned asynchronously on the worker thread. startWorkThread() must
		// have run, and that thread must have prepared its looper, before next() or prev() is
		// called. The step itself runs here, at once (only playing goes to the worker), so a
		// caller that then removes the old song (radio) finds the index already moved.
		if (!isWorking) {
			isWorking = true;
			mWorkHandler.dispatchMessage(mWorkHandler.obtainMessage(MESSID_NEXT_SONG,
					0, 0, fromUser));
		}
	}

	/**
	 * 播放上一曲
	 */
	public static void prev(boolean fromUser) {
		if (!isWorking) {
			isWorking = true;
			// dispatchMessage runs EventHandler.handleMessage on this thread, and that method
			// resets isWorking to false before returning.
			mWorkHandler.dispatchMessage(mWorkHandler.obtainMessage(MESSID_PREV_SONG,
					0, 0, fromUser));
		}
	}

	/**
	 * 播放当前播放列表中的指定歌曲
	 */
	public static void playSpecifiedMusic(Music music, boolean isFromUser) {
		if (music != null) {
			// indexOf matches by Music.equals; a song not in the current playlist leaves the index
			// and playback untouched.
			int idx = mPlayList.getCurrentPlayList().indexOf(music);
			if (idx != -1) {
				mPlayList.setCurrentIndex(idx);
				// Without a service the index still moves, so the song is only selected, not
				// played.
				if (mPlayService != null) {
					playSongFromCurrentPlayList(isFromUser);
				}
			}
		} else {
			// A null song stops playback, so mPlayService must already be set on this path.
			mPlayService.stop();
		}
	}

	/**
	 * 播放或者暂停歌曲
	 */
	public static void toggle() {
		// togglePlay runs first so that isPlaying reports the new state, which decides whether the
		// activity is told to resume or to pause.
		mPlayService.togglePlay();
		if (mPlayService.isPlaying()) {
			BasePlayerActivity.getInstance().onContinuePlay();
		} else {
			BasePlayerActivity.getInstance().onMusicPause();
		}
	}

	/**
	 * 拖动进度条，播放
	 */
	public static void seekTo(int currentPosition) {
		mPlayService.seekTo(currentPosition);
	}

	/**
	 * 设置当前播放列表
	 * 
	 * @param radioType
	 */
	public static void setPlayerList(int radioType) {
		// Maps a Radio type to its playlist; a type matching no case leaves the current playlist
		// as it is, and the current index is never changed here.
		switch (radioType) {
		case Radio.TYPE_CHOICENESS:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN);
			break;
		case Radio.TYPE_POP:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_LIUXING);
			break;
		case Radio.TYPE_FLOK:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINYAO);
			break;
		case Radio.TYPE_ROCK:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_YAOGUN);
			break;
		case Radio.TYPE_ELECTRONIC:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_DIANZI);
			break;
		case Radio.TYPE_HIPPOP:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_SHUOCHANG);
			break;
		case Radio.TYPE_OTHER:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_OTHER);
			break;
		case Radio.TYPE_MYRADIO:
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINE);
			break;
		default:
			break;
		}
	}

	/**
	 * 从播放列表中永久移除
	 */
	public static void removeMusicFromPlayList(Music music) {
		if (music != null) {
			mPlayList.remove(music);
		}
	}

	public static void clearPlayList() {
		mPlayList.clearPlaylist();
	}

	public static ArrayList<Music> getPlayList() {
		return mPlayList.getCurrentPlayList();
	}

	/**
	 * 把音乐加入到河流播放列表后,并播放
	 */
	public static void addToRadioListThenPlay(int radioType,
			ArrayList<Music> musicList) {
		// Types outside 0..7 and null or empty lists are dropped before the switch, so nothing is
		// added or played.
		if (radioType < 0 || radioType > 7) {
			return;
		}
		if (musicList == null || musicList.size() == 0) {
			return;
		}
		// Stays 0 if the type matches no case; then only the index of whatever playlist is current
		// is reset to 0.
		int position = 0;
		switch (radioType) {
		case Radio.TYPE_CHOICENESS:
			// The index returned by addToPlayList is where playback starts once this list is made
			// current.
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN);
			break;
		case Radio.TYPE_POP:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_LIUXING, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_LIUXING);
			break;
		case Radio.TYPE_FLOK:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINYAO, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINYAO);
			break;
		case Radio.TYPE_ROCK:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_YAOGUN, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_YAOGUN);
			break;
		case Radio.TYPE_ELECTRONIC:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_DIANZI, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_DIANZI);
			break;
		case Radio.TYPE_HIPPOP:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_SHUOCHANG, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_SHUOCHANG);
			break;
		case Radio.TYPE_OTHER:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_OTHER, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_OTHER);
			break;
		case Radio.TYPE_MYRADIO:
			position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINE, musicList);
			mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINE);
			break;
		default:
			break;
		}
		// Set after setCurrentPlaylist so the index applies to the newly selected list.
		mPlayList.setCurrentIndex(position);
		// Without a service the list and index are still updated, but nothing plays.
		if (mPlayService != null) {
			playSongFromCurrentPlayList(true);
		}
	}

	/**
	 * 把一系列音乐加入到播放列表
	 * @param radioType 加入到指定的播放列表
	 * @param musicList 播放列表
	 */
	public static void addToRadioList(int radioType,
			ArrayList<Music> musicList) {
		// Same validation as addToRadioListThenPlay, but the current playlist and index stay
		// unchanged.
		if (radioType < 0 || radioType > 7) {
			return;
		}
		if (musicList == null || musicList.size() == 0) {
			return;
		}
		switch (radioType) {
		case Radio.TYPE_CHOICENESS:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, musicList);
			break;
		case Radio.TYPE_POP:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_LIUXING, musicList);
			break;
		case Radio.TYPE_FLOK:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINYAO, musicList);
			break;
		case Radio.TYPE_ROCK:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_YAOGUN, musicList);
			break;
		case Radio.TYPE_ELECTRONIC:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_DIANZI, musicList);
			break;
		case Radio.TYPE_HIPPOP:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_SHUOCHANG, musicList);
			break;
		case Radio.TYPE_OTHER:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_OTHER, musicList);
			break;
		case Radio.TYPE_MYRADIO:
			mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINE, musicList);
			break;
		default:
			break;
		}
	}

	public static ArrayList<Music> getRadioList(int radioType) {
		// Stays null for a type matching no case, so callers get null rather than an empty list.
		ArrayList<Music> musicList = null;
		switch (radioType) {
		case Radio.TYPE_CHOICENESS:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN);
			break;
		case Radio.TYPE_POP:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_LIUXING);
			break;
		case Radio.TYPE_FLOK:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINYAO);
			break;
		case Radio.TYPE_ROCK:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_YAOGUN);
			break;
		case Radio.TYPE_ELECTRONIC:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_DIANZI);
			break;
		case Radio.TYPE_HIPPOP:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_SHUOCHANG);
			break;
		case Radio.TYPE_OTHER:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_OTHER);
			break;
		case Radio.TYPE_MYRADIO:
			musicList = mPlayList.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_MINE);
			break;
		default:
			break;
		}
		return musicList;
	}

	/**
	 * 把缓存的音乐列表加到当前的播放列表中,并播放。
	 */
	public static void addCacheMusicListThenPlay(ArrayList<Music> musicList) {
		if (musicList == null || musicList.size() <= 0) {
			return;
		}
		// Order matters: add, make the cache list current, then set the index, so the index refers
		// to the cache list.
		int position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_CACHE, musicList);
		mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_CACHE);
		mPlayList.setCurrentIndex(position);
		if (mPlayService != null) {
			// The player screen is shown before the start is posted; both happen only when a
			// service is set.
			BasePlayerActivity.showMusicPlayer();
			playSongFromCurrentPlayList(true);
		}
	}

	/**
	 * 把我收藏的音乐列表放到播放列表中，并播放
	 */
	public static void addFavMusicListThenPlay(ArrayList<Music> musicList) {
		if (musicList == null || musicList.size() <= 0) {
			return;
		}
		// Same add, select, index sequence as the cache variant, using the favourites playlist.
		int position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_FAV, musicList);
		mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_FAV);
		mPlayList.setCurrentIndex(position);
		if (mPlayService != null) {
			BasePlayerActivity.showMusicPlayer();
			playSongFromCurrentPlayList(true);
		}
	}

	/**
	 * 把临时播放列表放到当前播放列表中，并播放
	 */
	public static void addTempleMusicListThenPlay(ArrayList<Music> musicList) {
		if (musicList == null || musicList.size() <= 0) {
			return;
		}
		// The temporary list is the playlist of the default type.
		int position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, musicList);
		mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_DEFAULT);
		mPlayList.setCurrentIndex(position);
		if (mPlayService != null) {
			BasePlayerActivity.showMusicPlayer();
			playSongFromCurrentPlayList(true);
		}
	}

	/**
	 * 添加到播放列表,但不马上播放
	 */
	public static void addTempleMusicList(ArrayList<Music> musicList) {
		if (musicList == null || musicList.size() <= 0) {
			return;
		}
		// Adds without switching to the default playlist or moving the index, so the current song
		// keeps its place.
		mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, musicList);
	}

	/**
	 * 添加到播放列表，并马上播放
	 */
	public static void addTempleMusicListThenPlay(Music music) {
		if (music == null) {
			return;
		}
		// Single-song form of the list variant above, with the same add, select, index order.
		int position = mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, music);
		mPlayList.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_DEFAULT);
		mPlayList.setCurrentIndex(position);
		if (mPlayService != null) {
			BasePlayerActivity.showMusicPlayer();
			playSongFromCurrentPlayList(true);
		}
	}

	/**
	 * 添加到播放列表，但不马上播放
	 */
	public static void addTempleMusicList(Music music) {
		if (music == null) {
			return;
		}
		mPlayList.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, music);
	}

	public static String toTime(int time) {
		// Splits seconds into minutes and seconds: 125 gives 2 and 5, shown as 02:05; minutes are
		// not capped, so 3725 gives 62:05.
		int minute = time / 60;
		int second = time % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public static void registerPlayerListener(PlayerListener listener) {
		// Created lazily on the first registration; until then getPlayerListener() returns null.
		if (mPlayerListenerList == null) {
			mPlayerListenerList = new ArrayList<PlayerListener>();
		}
		// contains uses equals, so registering the same listener twice keeps a single entry.
		if (!mPlayerListenerList.contains(listener)) {
			mPlayerListenerList.add(listener);
		}
	}

	public static void unregisterPlayerListener(PlayerListener listener) {
		if (mPlayerListenerList != null) {
			mPlayerListenerList.remove(listener);
		}
	}

	/**
	 * Returns the shared static list itself, so a caller changing it changes the registry.
	 */
	public ArrayList<PlayerListener> getPlayerListener() {
		return mPlayerListenerList;
	}

	public static void setPlayerService(AudioPlayerService service) {
		// Must be set before any call that plays, toggles, seeks or stops without a null check.
		mPlayService = service;
	}

	public static void startWorkThread() {
		// 启动工作线程
		Thread th = new WorkThread();
		th.setName("MusicPlayer.WorkThread");
		// The new thread assigns mWorkHandler itself, so it may still be null right after start()
		// returns.
		th.start();

		// 启动UI线程
		mUIHandler = new UIHandler(Looper.getMainLooper());
	}

	public static class WorkThread extends Thread {
		@Override
		public void run() {
			// prepare must precede creating the handler, since Looper.myLooper() returns null on a
			// thread without a looper; loop() then blocks, serving messages for the life of the
			// thread.
			Looper.prepare();
			mWorkHandler = new EventHandler(Looper.myLooper());// 为这个线程绑定一个handler
			Looper.loop();
		}
	}

	private static class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSID_UPDATE_UI:
				// Reads the current song when the message is handled, not when it was sent, so a
				// later index change shows the newer song.
				Music music = AudioPlayerProxy.getCurrentPlayingMusic();
				if(music != null) {
					BasePlayerActivity.showMusicInfo(music);
					
				}
				break;
			}
		}
	}

	private static class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Set here as well because the play message arrives by sendMessage, not through next()
			// or prev(), so steps are blocked while a song starts.
			isWorking = true;
			switch (msg.what) {
			case MESSID_NEXT_SONG:

				boolean userNext = (Boolean) msg.obj;

				// An empty or missing current playlist resets the index to -1 and stops; isWorking
				// is cleared before the early return because the final reset is skipped.
				if (mPlayList.getCurrentPlayList() == null
						|| mPlayList.getCurrentPlayList().size() == 0) {
					mPlayList.setCurrentIndex(-1);
					mPlayService.stop();
					isWorking = false;
					return;
				} else {
					// Modes 0 and 1 both delegate to mPlayList.next(); a mode outside 0..3 keeps
					// the index, so the current song restarts.
					if (Config.CURRENT_PLAY_MODE == 0) {
						// 顺序播放
						mPlayList.next();
					} else if (Config.CURRENT_PLAY_MODE == 1) {
						// 列表循环
						mPlayList.next();
					} else if (Config.CURRENT_PLAY_MODE == 2) {
						// 单曲循环, 如果是用户操作,则播放下一首
						if (userNext) {
							// In mode 2 an automatic step keeps the index, so the same song starts
							// again.
							mPlayList.next();
						}
					} else if (Config.CURRENT_PLAY_MODE == 3) {
						// 随机播放
						int nextIndex = (int) (Math.random() * mPlayList
								.getCurrentPlayList().size());
						// Math.random() is below 1, so the product truncates to 0..size-1 and this
						// modulo leaves it unchanged.
						nextIndex = (nextIndex % mPlayList.getCurrentPlayList()
								.size());
						//随机数与当前的播放位置一样，则+1
						if(mPlayList.getCurrentIndex() == nextIndex) {
							// A draw equal to the current index moves one on and wraps: size 5,
							// current 4, draw 4 gives 5, wrapped to 0. With one song the same song
							// plays again.
							nextIndex++;
							if(nextIndex >= mPlayList.getCurrentPlayList().size()) {
								nextIndex = 0;
							}
						}
						mPlayList.setCurrentIndex(nextIndex);
					}
					// Posts the start to the worker thread even when the index did not move.
					playSongFromCurrentPlayList(userNext);
				}
				break;
			case MESSID_PREV_SONG:
				boolean userPrev = (Boolean) msg.obj;
				
				if (mPlayList.getCurrentPlayList() == null
						|| mPlayList.getCurrentPlayList().size() == 0) {
					mPlayList.setCurrentIndex(-1);
					mPlayService.stop();
					isWorking = false;
					return;
				} else {
					// Mirrors the next-song branch with prev() in modes 0 to 2; mode 3 draws a
					// random index the same way, so it does not return to the earlier song.
					if (Config.CURRENT_PLAY_MODE == 0) {
						// 顺序播放
						mPlayList.prev();
					} else if (Config.CURRENT_PLAY_MODE == 1) {
						// 列表循环
						mPlayList.prev();
					} else if (Config.CURRENT_PLAY_MODE == 2) {
						// 单曲循环, 如果是用户操作,则播放上一首
						if (userPrev) {
							mPlayList.prev();
						}
					} else if (Config.CURRENT_PLAY_MODE == 3) {
						// 随机播放
						int nextIndex = (int) (Math.random() * mPlayList
								.getCurrentPlayList().size());
						nextIndex = (nextIndex % mPlayList.getCurrentPlayList()
								.size());
						//随机数与当前的播放位置一样，则+1
						if(mPlayList.getCurrentIndex() == nextIndex) {
							nextIndex++;
							if(nextIndex >= mPlayList.getCurrentPlayList().size()) {
								nextIndex = 0;
							}
						}
						mPlayList.setCurrentIndex(nextIndex);
					}
					playSongFromCurrentPlayList(userPrev);
				}

				break;
			case MESSID_PLAY_SONG:
				//从头开始播放歌曲
				boolean isFromUser = (Boolean) msg.obj;
				// Read now, on the worker thread, so it reflects the index at handling time.
				Music music = getCurrentPlayingMusic();
				//如果已经下载,则直接使用下载资源
				if(DownloadControlProxy.isDownloadedMusic(music)){
					mPlayService.play(music.localPath);
					// sendMessage on mUIHandler makes it the message's target, so it is handled on
					// the main looper even though it was obtained from mWorkHandler.
					mUIHandler.sendMessage(mWorkHandler.obtainMessage(MESSID_UPDATE_UI, 0, 0, null));
				} else {
					// Without a network only a toast is shown; isWorking is cleared by hand
					// because the return skips the reset at the end.
					if(!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
						isWorking = false;
						return;
					}
					// Off wifi with the wifi-only setting on, the song is refused.
					if(!NetUtils.isWifi() && Config.IS_DOWNLOAD_ONLY_ON_WIFI) {
						ToastUtil.longtShowText("你已经设置了仅在wifi下播放歌曲");
						isWorking = false;
						return;
					}
					// Only user-started songs on mobile data get the data-usage warning; automatic
					// steps stay silent.
					if(isFromUser && !Config.IS_DOWNLOAD_ONLY_ON_WIFI && !NetUtils.isWifi()) {
						ToastUtil.longtShowText("当前播放音乐会消耗流量");
					}
					// On this path the UI update goes out before play is called.
					mUIHandler.sendMessage(mWorkHandler.obtainMessage(MESSID_UPDATE_UI, 0, 0, null));
					mPlayService.play(music.getMusicUrl());
					//在线播放，顺便缓存
					if(Config.IS_DOWNLOAD_WITH_PLAY && BasePlayerActivity.getPlayerType() != BasePlayerActivity.PLAYER_TYPE_RADIO) {
						DownloadControlProxy.downloadMusicBackground(music);
					}
				}
				break;

			}
			// Reached by every branch that does not return early, including messages with an
			// unknown id.
			isWorking = false;
		}

	}
}
