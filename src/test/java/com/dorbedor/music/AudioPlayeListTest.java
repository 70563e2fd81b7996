/*
 * Plain unit tests of AudioPlayeList, with no Android runner. Each test starts from a fresh list
 * made by init, fills the default playlist through queue and sets the current index. It then
 * checks order, current song and returned positions after add, remove, next, prev or a switch of
 * playlist.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;

import com.dorbedor.music.core.AudioPlayeList;
import com.dorbedor.music.entity.Music;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The queue rules the player rests on: where added songs go, which song plays after a removal,
 * and how next/prev step.
 */
public class AudioPlayeListTest {

	/**
	 * Songs built from an id alone; assertions compare them with equals and by list order, so each
	 * must be told apart from the others.
	 */
	private final Music a = new Music(1L), b = new Music(2L), c = new Music(3L), d = new Music(4L);
	private AudioPlayeList lists;

	@Before
	public void setUp() {
		lists = new AudioPlayeList();
		// Each test gets a new, initialised list, so no playlist carries over from an earlier
		// test.
		lists.init();
	}

	private void queue(int current, Music... songs) {
		// Copied into an ArrayList, which, unlike the fixed-size Arrays.asList view, can be added
		// to or removed from if the list itself is used.
		lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, new ArrayList<Music>(Arrays.asList(songs)));
		lists.setCurrentIndex(current);
	}

	@Test
	public void songsAddedToThePlayingListGoRightAfterTheCurrentOneAndOnlyOnce() {
		queue(1, a, b, c);
		// Trace: a, b, c with b current. a is already queued, so it is moved rather than doubled;
		// d is new. Both go right after b, giving b, a, d, c. The 1 returned is where the first
		// added song landed.
		int at = lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, new ArrayList<Music>(Arrays.asList(a, d)));
		assertEquals(Arrays.asList(b, a, d, c), lists.getCurrentPlayList());
		assertEquals(1, at);
		assertEquals(b, lists.getCurrent());

		// Another list (a radio station here) gets them at its end.
		assertEquals(0, lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, c));
		assertEquals(1, lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, d));
		assertEquals(Arrays.asList(c, d), lists.getPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN));
	}

	@Test
	public void removingASongKeepsThePlayingOneOrMovesToItsNeighbour() {
		// Trace: a, b, c, d with c current. Removing a shifts c to index 0, still current.
		// Removing c, the current one, makes its next neighbour d current. Removing d, the last,
		// leaves b. Removing b empties the list and the index becomes -1.
		queue(2, a, b, c, d);
		lists.remove(a);
		assertEquals(c, lists.getCurrent());
		lists.remove(c);
		assertEquals(d, lists.getCurrent());
		lists.remove(d);
		assertEquals(b, lists.getCurrent());
		lists.remove(b);
		assertEquals(-1, lists.getCurrentIndex());
		assertEquals(0, lists.getCurrentPlayList().size());
	}

	@Test
	public void nextAndPrevWrapAroundTheQueue() {
		// From c at the end, next wraps to a at the start; prev from a wraps back to c, then steps
		// to b.
		queue(2, a, b, c);
		assertEquals(a, lists.next());
		assertEquals(c, lists.prev());
		assertEquals(b, lists.prev());
	}

	@Test
	public void aListAddedToItselfKeepsItsSongs() {
		queue(3, a, b, c, d);
		// With d current, adding the default list to itself must leave the four songs once each
		// and in order, so moving songs already present drops none.
		lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT, lists.getPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT));
		assertEquals(Arrays.asList(a, b, c, d), lists.getCurrentPlayList());
	}

	@Test
	public void switchingToAShorterListKeepsTheIndexInsideIt() {
		// The radio list holds only a, so switching to it from index 3 must bring the index within
		// it, making a current; b then lands at 1.
		queue(3, a, b, c, d);
		lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, a);
		lists.setCurrentPlaylist(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN);
		assertEquals(a, lists.getCurrent());
		assertEquals(1, lists.addToPlayList(AudioPlayeList.PLAYLIST_TYPE_RADIO_JINGXUAN, b));
	}
}
