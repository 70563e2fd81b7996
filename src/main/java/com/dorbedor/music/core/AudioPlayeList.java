/*
 * Keeps eleven in-memory playlists of Music, one per type constant, plus the selected list and a
 * play position within it. init must run first: it creates every list in constant order and
 * selects the default list, and until then any lookup by type throws. Navigation (next, prev,
 * setCurrentIndex, get) reads the selected list, while add and remove work on any list through the
 * private helpers. When the selected list is edited, those helpers keep currentPlayIndex on the
 * same song. An index of -1 means nothing is positioned, and every empty-list path resets it to
 * -1.
 */
package com.dorbedor.music.core;

import com.dorbedor.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 为什么使用数组模式？<br>
 * 可以统一管理多个播放列表,需要增加一个播放列表只需要在增加一个TYPE即可 <br>
 * 负责数据的存储<br>
 * currentPlayIndex表示当前播放音频的索引
 * 
 */
public class AudioPlayeList {

	public static final int PLAYLIST_TYPE_RADIO_JINGXUAN = 0;
	public static final int PLAYLIST_TYPE_RADIO_LIUXING = 1;
	public static final int PLAYLIST_TYPE_RADIO_MINYAO = 2;
	public static final int PLAYLIST_TYPE_RADIO_YAOGUN = 3;
	public static final int PLAYLIST_TYPE_RADIO_DIANZI = 4;
	public static final int PLAYLIST_TYPE_RADIO_SHUOCHANG = 5;
	public static final int PLAYLIST_TYPE_RADIO_OTHER = 6;
	public static final int PLAYLIST_TYPE_RADIO_MINE = 7;
	public static final int PLAYLIST_TYPE_CACHE = 8;
	public static final int PLAYLIST_TYPE_FAV = 9;

	public static final int PLAYLIST_TYPE_DEFAULT = 10;

	/**
	 * Eleven lists, one for each constant 0 through 10, so a type value is directly its position
	 * in mPlayListArray.
	 */
	private static final int PLAYLIST_TYPE_LENGTH = PLAYLIST_TYPE_DEFAULT + 1;

	/**
	 * The constructor argument is only an initial capacity; the list stays empty until init adds
	 * one ArrayList per type.
	 */
	private List<ArrayList<Music>> mPlayListArray = new ArrayList<ArrayList<Music>>(
			PLAYLIST_TYPE_LENGTH);

	/**
	 * Set only from mPlayListArray, so it is the stored list of that type itself and edits through
	 * it change that list.
	 */
	private ArrayList<Music> currentPlayList;
	/**
	 * Position in currentPlayList, or -1 when nothing is positioned; next treats -1 as before the
	 * first song.
	 */
	private int currentPlayIndex = -1;

	/**
	 * 初始化播放列表，将所有播放列表都进行初始化
	 */
	public void init() {
		for (int i = 0; i < PLAYLIST_TYPE_LENGTH; i++) {
			mPlayListArray.add(new ArrayList<Music>());
		}

		// Selecting the default list and resetting the index here lets navigation work right after
		// init.
		currentPlayList = mPlayListArray.get(PLAYLIST_TYPE_DEFAULT);
		currentPlayIndex = -1;

		loadPlayList();
	}

	public void savePlayList() {

	}

	public void loadPlayList() {

	}

	/**
	 * 切换当前播放的列表
	 * 
	 * @param listType
	 */
	public void setCurrentPlaylist(int listType) {
		// An out-of-range type throws IndexOutOfBoundsException. currentPlayIndex keeps its value
		// where the new list has that position, and is clamped into it otherwise.
		currentPlayList = mPlayListArray.get(listType);
		setCurrentIndex(currentPlayIndex);
	}

	/**
	 * 进行索引预先计算
	 * 
	 * @param idx
	 */
	public void setCurrentIndex(int idx) {
		// Only when PlayList have music
		if (currentPlayList == null || currentPlayList.size() == 0) {
			currentPlayIndex = -1;
			return;
		}

		// Clamp example with 3 songs: -4 becomes -1, 5 becomes 2, and values 0 to 2 are kept.
		if (idx < 0) {
			currentPlayIndex = -1;
		} else if (idx >= currentPlayList.size()) {
			currentPlayIndex = currentPlayList.size() - 1;
		} else {
			currentPlayIndex = idx;
		}
	}

	public int getCurrentIndex() {
		return currentPlayIndex;
	}

	/**
	 * 获取指定类型的播放列表
	 * 
	 * @param listType
	 * @return
	 */
	public ArrayList<Music> getPlayList(int listType) {
		return mPlayListArray.get(listType);
	}

	/**
	 * 获取当前播放的列表
	 * 
	 * @return
	 */
	public ArrayList<Music> getCurrentPlayList() {
		return currentPlayList;
	}

	public Music get(int index) {
		// Only when PlayList have music
		if (currentPlayList == null || currentPlayList.size() == 0) {
			// An empty or missing current list also resets the play position, even though get
			// otherwise only reads.
			currentPlayIndex = -1;
			return null;
		}
		Music ret = null;

		// Out-of-range positions return null instead of throwing, and unlike setCurrentIndex they
		// are not clamped.
		if (index >= 0 && index < currentPlayList.size()) {
			ret = currentPlayList.get(index);
		}

		return ret;
	}

	/**
	 * 获取正在播放的音频媒体
	 * 
	 * @return
	 */
	public Music getCurrent() {
		// Only when PlayList have music
		if (currentPlayList == null || currentPlayList.size() == 0) {
			currentPlayIndex = -1;
			return null;
		}
		// Requires currentPlayIndex to be a valid position, as left by next, prev or an in-range
		// setCurrentIndex.
		return currentPlayList.get(currentPlayIndex);
	}

	/**
	 * 获取当前正在播放列表的下一首歌曲
	 * 
	 * @return
	 */
	public Music next() {
		// Only when PlayList have music
		if (currentPlayList == null || currentPlayList.size() == 0) {
			currentPlayIndex = -1;
			return null;
		}

		// 计算下一首
		currentPlayIndex++;
		// Wraps to the start: with 3 songs, index 2 becomes 3 % 3 = 0, and -1 becomes 0, the first
		// song.
		currentPlayIndex %= currentPlayList.size();

		return currentPlayList.get(currentPlayIndex);
	}

	/**
	 * 获取当前播放列表的上一首歌曲
	 * 
	 * @return
	 */
	public Music prev() {
		// Only when PlayList have music
		if (currentPlayList == null || currentPlayList.size() == 0) {
			currentPlayIndex = -1;
			return null;
		}

		// 先加上列表长度，避免取模得到负数
		currentPlayIndex += currentPlayList.size();

		// With 3 songs, index 0 gives (0 + 3 - 1) % 3 = 2, the last song; index -1 gives (-1 + 3 -
		// 1) % 3 = 1.
		currentPlayIndex--;
		currentPlayIndex %= currentPlayList.size();

		return currentPlayList.get(currentPlayIndex);
	}

	/**
	 * 清空当前播放列表,但是不删除数据
	 */
	public void clearPlaylist() {
		// Empties the stored list of the current type itself, since currentPlayList is that same
		// object.
		currentPlayList.clear();
		currentPlayIndex = -1;
	}

	/**
	 * 在一个列表中移除一个音频文件<BR>
	 * 移除音频，但是不删除其相关的数据<BR>
	 * 
	 * @param idx
	 */
	public void remove(int idx) {
		// Looks up the song at idx, then removes by equality, so the first entry equal to it is
		// removed; an idx out of range throws from ArrayList.get.
		_removeMusicFromPlayList(currentPlayList, currentPlayList.get(idx));
	}

	public void remove(Music music) {
		_removeMusicFromPlayList(currentPlayList, music);
	}

	/**
	 * 添加一个音频列表到另一个播放列表<BR>
	 * 已经存在于播放列表中的音频会先被移除<BR>
	 * 若目标为当前播放列表，那么插入到当前音频之后，否则添加到播放列表的最后<BR>
	 * 
	 * @param listType
	 * @param musicList
	 * @return the index of first music
	 */
	public int addToPlayList(int listType, ArrayList<Music> musicList) {
		if (musicList == null || musicList.size() == 0)
			return -1;

		int idxAfter = -1;
		// Each case passes the list at the same index as its constant; an unknown type falls to
		// default, changes nothing and returns -1.
		switch (listType) {
		case PLAYLIST_TYPE_RADIO_JINGXUAN:
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_JINGXUAN),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_LIUXING:
			idxAfter =	  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_LIUXING),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_MINYAO:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_MINYAO),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_YAOGUN:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_YAOGUN),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_DIANZI:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_DIANZI),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_SHUOCHANG:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_SHUOCHANG),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_OTHER:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_OTHER),
					musicList);
			break;
		case PLAYLIST_TYPE_RADIO_MINE:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_MINE),
					musicList);
			break;
		case PLAYLIST_TYPE_CACHE:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_CACHE),
					musicList);
			break;
		case PLAYLIST_TYPE_FAV:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_FAV),
					musicList);
			break;
		case PLAYLIST_TYPE_DEFAULT:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_DEFAULT),
					musicList);
			break;
		default:
			break;
		}

		return idxAfter;
	}

	/**
	 * 添加一个音频媒体文件到播放列表<BR>
	 * 若音频已经存在于播放列表，那么先将其移除<BR>
	 * 若目标为当前播放列表，那么插入到当前音频之后，否则添加到播放列表的最后<BR>
	 * 
	 * @param listType
	 *            {@link #PLAYLIST_TYPE_RADIO_JINGXUAN},
	 *            {@link #PLAYLIST_TYPE_FAV}...
	 * @param music
	 * @return the fact index of music in playlist
	 */
	public int addToPlayList(int listType, Music music) {
		if (music == null)
			return -1;

		int idxAfter = -1;
		// Same mapping as the list overload; the result is the position the song now holds, or -1
		// for an unknown type.
		switch (listType) {
		case PLAYLIST_TYPE_RADIO_JINGXUAN:
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_JINGXUAN),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_LIUXING:
			
			idxAfter =	  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_LIUXING),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_MINYAO:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_MINYAO),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_YAOGUN:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_YAOGUN),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_DIANZI:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_DIANZI),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_SHUOCHANG:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_SHUOCHANG),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_OTHER:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_OTHER),
					music);
			break;
		case PLAYLIST_TYPE_RADIO_MINE:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_RADIO_MINE),
					music);
			break;
		case PLAYLIST_TYPE_CACHE:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_CACHE),
					music);
			break;
		case PLAYLIST_TYPE_FAV:
			
			idxAfter = _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_FAV),
					music);
			break;
		case PLAYLIST_TYPE_DEFAULT:
			
			idxAfter =  _AddToPlayList(mPlayListArray.get(PLAYLIST_TYPE_DEFAULT),
					music);
			break;
		default:
			break;
		}

		return idxAfter;
	}

	/* ==== 以下方法用于管理播放列表数据，供上面的更高层方法使用 ==== */

	private int _AddToPlayList(ArrayList<Music> toMusicList,
			ArrayList<Music> fromMusicList) {

		// A list added to itself is added as a copy, so the removal below does not empty both.
		if (toMusicList == fromMusicList) {
			fromMusicList = new ArrayList<Music>(fromMusicList);
		}
		// Removing existing copies first keeps each song once and may lower currentPlayIndex
		// before the insertion point is taken from it.
		_removeMusicFromPlayList(toMusicList, fromMusicList);

		int idxAfter;

		if (currentPlayList == toMusicList) {
			// Insert right after the playing song: in [a,b,c] at index 1, adding [d,e] gives
			// [a,b,d,e,c] and returns 2; with index -1 they go to the front.
			idxAfter = currentPlayIndex + 1;
			toMusicList.addAll(idxAfter, fromMusicList);
		} else {
			// A list that is not the current one gets the songs appended, and the returned
			// position is its old size.
			idxAfter = toMusicList.size();
			toMusicList.addAll(fromMusicList);
		}

		return idxAfter;
	}

	private int _AddToPlayList(ArrayList<Music> toMusicList, Music fromMusic) {

		// Example: [a,b,c] playing c at index 2, adding a removes it first (index drops to 1, list
		// [b,c]), then inserts at 2, giving [b,c,a] and returning 2.
		_removeMusicFromPlayList(toMusicList, fromMusic);

		int idxAfter;

		if (currentPlayList == toMusicList) {
			idxAfter = currentPlayIndex + 1;
			toMusicList.add(idxAfter, fromMusic);
		} else {
			idxAfter = toMusicList.size();
			toMusicList.add(fromMusic);
		}

		return idxAfter;
	}

	/**
	 * 这个方法是移除一首音频<br>
	 * 移除音频，但是不删除其相关的数据<br>
	 * 如果playList中存在该音频（按equals判断），那么就从列表中移除该音频
	 * 
	 * @param music
	 */
	private void _removeMusicFromPlayList(ArrayList<Music> playList,
			Music music) {
		// indexOf and remove both match by equals and act on the first equal entry.
		int existIndex = playList.indexOf(music);

		if (existIndex != -1) {
			if (currentPlayList == playList) {
				// A song removed before the current one shifts it left, so the index follows it:
				// removing a from [a,b,c] at index 2 leaves c at index 1.
				if (existIndex < currentPlayIndex) {
					currentPlayIndex--;
				}

				// 当删除当前播放的歌曲的时候，index不变，播放的歌曲切换，
				// 但如果播放的是最后一首歌时，则index要--
				if (existIndex == currentPlayIndex
						&& currentPlayIndex == currentPlayList.size() - 1) {
					// The playing last song has no next song to fall onto, so the index moves back
					// to the new last one: [a,b,c] at 2 becomes [a,b] at 1, and a single song
					// gives -1.
					currentPlayIndex--;
				}
			}

			playList.remove(music);

		}

	}

	private void _removeMusicFromPlayList(ArrayList<Music> playList,
			ArrayList<Music> musicList) {
		// A list removed from itself is simply cleared; the loop below then runs over the
		// now-empty list and does nothing.
		if (playList == musicList) {

			if (currentPlayList == playList) {
				currentPlayIndex = -1;
			}

			playList.clear();
		}

		for (int i = 0; i < musicList.size(); i++) {
			// Each song goes through the single-song removal, so currentPlayIndex is adjusted once
			// per removed entry.
			_removeMusicFromPlayList(playList, musicList.get(i));
		}
	}

}
