package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.SubscriptionActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.PlayerMusicInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiStubServer;

/**
 * Radio stations from the Music tab's radio page, against the stand-in's radio pages (5 songs a
 * page). Every song lasts 200 s on the host's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	private static final int DURATION = 200000;

	private ApiStubServer server;
	private MainActivity main;
	private ShadowMediaPlayer player;
	private MediaPlayer mediaPlayer;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		PlaybackTest.resetPlayer();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			mediaPlayer = mp;
			player = shadow;
		});
	}

	private void launchMain() {
		main = TestApp.launch(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
	}

	@After
	public void tearDown() throws Exception {
		User.localLogout();
		PlaybackTest.resetPlayer();
	}

	private View info(int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PlayerMusicInfoFragment) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no player page");
	}

	/** Waits until the song plays and the work thread is done starting it (it drops skips until then). */
	private void waitForSong(Music music) {
		assertTrue("plays " + music.getMusicName(), TestApp.waitFor(() -> !AudioPlayerProxy.isWorking
				&& player.getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(music.getMusicUrl()).equals(player.getDataSource())
				&& music.equals(AudioPlayerProxy.getCurrentPlayingMusic())));
		TestApp.idle();
	}

	/** Taps the radio page's row and waits for the station's first page to play. */
	private List<Music> tapStation(int row) {
		ListView stations = (ListView) main.findViewById(R.id.fm_listview);
		stations.performItemClick(null, row, row);
		assertTrue(TestApp.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED));
		List<Music> page = new ArrayList<Music>(AudioPlayerProxy.getPlayList());
		waitForSong(page.get(0));
		return page;
	}

	private List<Map<String, String>> sent(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : server.requests()) {
			if (path.equals(r.get("path"))) {
				found.add(r);
			}
		}
		return found;
	}

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void playToEnd(Music music) {
		advance(DURATION - mediaPlayer.getCurrentPosition() - 1500);
		assertTrue(TestApp.waitFor(() -> music.progress >= DURATION - 1500));
		advance(2000);
	}

	@Test
	public void stationPlaysRefillsWhenFewAreLeftAndDeletes() {
		// Without genes the first station is the public one (id 0).
		launchMain();
		List<Music> page = tapStation(0);
		Map<String, String> first = server.requests("radio").get(0);
		assertEquals("0", first.get("type"));
		assertEquals("1", first.get("more"));
		assertEquals(5, page.size());
		assertEquals(BasePlayerActivity.PLAYER_TYPE_RADIO, BasePlayerActivity.getPlayerType());
		assertEquals(page.get(0).getMusicName(), ((TextView) info(R.id.music_name)).getText().toString());

		// The finished song leaves the station's list; four left asks for page 2.
		playToEnd(page.get(0));
		waitForSong(page.get(1));
		assertFalse(AudioPlayerProxy.getPlayList().contains(page.get(0)));
		assertTrue(TestApp.waitFor(() -> AudioPlayerProxy.getPlayList().size() == 9));
		Map<String, String> refill = server.requests("radio").get(1);
		assertEquals("0", refill.get("type"));
		assertEquals("2", refill.get("more"));
		assertEquals(page.get(1), AudioPlayerProxy.getCurrentPlayingMusic());

		// Deleting the playing song from the station plays the one after it.
		Music after = AudioPlayerProxy.getPlayList().get(AudioPlayerProxy.getCurrentPlayingIndex() + 1);
		info(R.id.radio_delete).performClick();
		assertFalse(AudioPlayerProxy.getPlayList().contains(page.get(1)));
		waitForSong(after);
		assertTrue(TestApp.waitFor(() -> server.requests("del_radio_music/").size() == 1));
		Map<String, String> del = server.requests("del_radio_music/").get(0);
		assertEquals(String.valueOf(page.get(1).getMusicId()), del.get("mid"));
		assertEquals("0", del.get("type"));
	}

	@Test
	public void geneStationLikesAndTheListSwitchesStation() {
		// The listener's genes (tester's: 1 and 3) put the gene station (id 7) first.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("tester");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(TestApp.waitFor(() -> User.isLogin()));
		launchMain();
		List<Music> page = tapStation(0);
		assertEquals("7", server.requests("radio").get(0).get("type"));

		// do_like's own "action" parameter (0: like) hides the action name, so it is found by path.
		info(R.id.radio_like).performClick();
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 1));
		assertEquals("0", sent("/m/do_like").get(0).get("action"));
		assertEquals(String.valueOf(page.get(0).getMusicId()), sent("/m/do_like").get(0).get("mid"));

		// The station list on the panel's second page switches to the pop station (id 1).
		ListView stations = (ListView) main.findViewById(R.id.radio_list);
		stations.performItemClick(null, 1, 1);
		assertTrue(TestApp.waitFor(() -> BasePlayerActivity.getCurrentRadioId() == 1
				&& AudioPlayerProxy.getPlayList() == AudioPlayerProxy.getRadioList(1)
				&& AudioPlayerProxy.getPlayList().size() > 0));
		waitForSong(AudioPlayerProxy.getRadioList(1).get(0));
		assertEquals("1", server.requests("radio").get(server.requests("radio").size() - 1).get("type"));
	}

	@Test
	public void playerScreensOverTheMainOneFollowTheStation() {
		launchMain();
		Intent songs = new Intent().putExtra("music_list", Music.getMusicListFromJson(BrowseTest.get("nice")))
				.putExtra("musician_list", new ArrayList<Musician>()).putExtra("subscription_focus", 0);
		SubscriptionActivity over = TestApp.launch(SubscriptionActivity.class, songs).get();
		List<Music> page = tapStation(0);
		// the screen on top shows the station's title too
		assertEquals(View.VISIBLE, over.findViewById(R.id.radio_player_music_info_music_name).getVisibility());
		assertEquals(View.GONE, over.findViewById(R.id.music_player_music_info_music_name).getVisibility());

		// a screen opened while the station plays has the panel, and its collapse button closes it
		SubscriptionActivity later = TestApp.launch(SubscriptionActivity.class, songs).get();
		later.findViewById(R.id.music_player_music_info_collaps_btn).performClick();
		TestApp.idle();
		waitForSong(page.get(0));
	}
}
