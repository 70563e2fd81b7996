/*
 * Checks AudioPlayerProxy and AudioPlayerService with no screen. A service is bound and handed to
 * the proxy, four songs are queued, and the test waits for the first; the tests then drive skips,
 * removals, headset and call events. The create listener keeps the shadow of the newest
 * MediaPlayer, whose state and data source the asserts read. PlaybackTest.resetPlayer clears the
 * proxy's static state before and after each test.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.service.AudioPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player's rules below the screens: AudioPlayerProxy and AudioPlayerService with no activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	/**
	 * Shadow of the most recently created MediaPlayer, replaced by the create listener.
	 */
	private ShadowMediaPlayer player;
	private AudioPlayerService service;
	private final ArrayList<Music> songs = new ArrayList<Music>();

	@Before
	public void setUp() throws Exception {
		PlaybackTest.resetPlayer();
		// Each source lasts 200000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		service = TestApp.bind(AudioPlayerService.class).create().get();
		// The proxy must be given the service before any song is queued.
		AudioPlayerProxy.setPlayerService(service);
		// Ids 1001 to 1004 give four songs with distinct URLs, so the player's data source tells
		// which one plays.
		for (long id = 1001; id <= 1004; id++) {
			Music m = new Music(id);
			m.setMusicName("song " + id);
			m.setMusicUrl("http://m.tunesite.example/media/" + id + ".wav");
			songs.add(m);
		}
		AudioPlayerProxy.addTempleMusicListThenPlay(songs);
		// Waiting here means each test starts with song 1001 playing and the proxy idle.
		waitForSong(songs.get(0));
	}

	@After
	public void tearDown() throws Exception {
		PlaybackTest.resetPlayer();
	}

	private void waitForSong(Music music) {
		// An idle proxy, a started player and a matching data source together mean this song is
		// the one playing.
		assertTrue("plays " + music.getMusicName(), TestApp.waitFor(() -> !AudioPlayerProxy.isWorking
				&& player.getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(music.getMusicUrl()).equals(player.getDataSource())));
	}

	/** The radio moves on, then drops the song it left: the one after it must play, none skipped. */
	@Test
	public void skipThenDropPlaysTheFollowingSong() {
		Music finished = AudioPlayerProxy.getCurrentPlayingMusic();
		AudioPlayerProxy.next(true);
		// The removal comes right after next(true), before the skip has finished; that timing is
		// the case under test.
		AudioPlayerProxy.removeMusicFromPlayList(finished);
		waitForSong(songs.get(1));
		assertEquals(songs.get(1), AudioPlayerProxy.getCurrentPlayingMusic());
		assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(3)), AudioPlayerProxy.getPlayList());
	}

	/** Unplugging and calls resume only a pause they made; a song the user paused stays paused. */
	@Test
	public void interruptionsResumeOnlyWhatTheyPaused() {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// This pause is the user's, so none of the events below may resume it.
		service.togglePlay();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

		// A state extra of 0 means the headset was unplugged, and 1 means plugged in.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

		// A call while the headset pause holds: the call neither resumes nor pauses twice.
		service.togglePlay();
		// The togglePlay above resumes; this unplug then makes a pause that only the replug may
		// undo.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}
}
