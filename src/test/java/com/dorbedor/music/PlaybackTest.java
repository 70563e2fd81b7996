/*
 * Plays songs from the Recommend page of MainActivity and drives them through the player panel,
 * its queue page, the play-mode menu, notification broadcasts, and headset and call events. It
 * also checks that a destroyed service releases its player. Time is simulated: advance moves the
 * main looper's clock, the shadow MediaPlayer's position follows it, and drawFrames draws the
 * window frame by frame so the panel's slide completes. playRecommendSongs taps song rows one at a
 * time. waitForSong holds until the player, the proxy and its work thread agree on the new song,
 * since a tap made while the thread is busy is dropped. resetPlayer clears the static player state
 * before and after each test and is shared with PlayRulesTest.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.SubscriptionActivity;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.core.AudioPlayeList;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.PlayerMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.service.AudioPlayerService;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.Recommend;
import com.dorbedor.music.fragment.PlayerMusicInfoFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playing songs from the Recommend page and driving them from the player panel. Every song lasts
 * 200 s on the host's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * 200000 ms, which the panel shows as 03:20.
	 */
	static final int DURATION = 200000;

	private MainActivity main;
	/**
	 * Shadow and real object of the most recently created MediaPlayer; the shadow gives the state
	 * and data source, the real one the position.
	 */
	private ShadowMediaPlayer player;
	private MediaPlayer mediaPlayer;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		resetPlayer();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// The listener replaces both fields on every new player, so they follow players created
		// after setUp.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			mediaPlayer = mp;
			player = shadow;
		});
		// The server is started before main, whose Recommend page loads from it.
		main = TestApp.launch(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
	}

	@After
	public void tearDown() throws Exception {
		resetPlayer();
	}

	/**
	 * What a fresh process has: no player screens, empty lists, music mode on the default station,
	 * first radio pages, no skip pending. Called before and after each player test, so none leaks into another.
	 */
	static void resetPlayer() throws Exception {
		// The private statics are reached by reflection; a renamed field makes getDeclaredField
		// throw NoSuchFieldException and fails every player test in setUp.
		Field f = BasePlayerActivity.class.getDeclaredField("mPlayerInstatance");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		f = BasePlayerActivity.class.getDeclaredField("playerType");
		f.setAccessible(true);
		f.setInt(null, BasePlayerActivity.PLAYER_TYPE_MUSIC);
		f = BasePlayerActivity.class.getDeclaredField("mFmType");
		f.setAccessible(true);
		f.setInt(null, 7);
		// A fresh, initialised AudioPlayeList replaces the proxy's lists outright rather than
		// emptying the old one.
		AudioPlayeList lists = new AudioPlayeList();
		lists.init();
		f = AudioPlayerProxy.class.getDeclaredField("mPlayList");
		f.setAccessible(true);
		f.set(null, lists);
		// A work flag left true would make the next test's first tap be dropped and its waits
		// fail.
		AudioPlayerProxy.isWorking = false;
		PlayerMusicInfoFragment.radioMore = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
	}

	/** Taps the first n songs of the Recommend page, each after the last one started. */
	private List<Music> playRecommendSongs(int n) {
		// The wait below needs enough rows for n songs, and row 6 must carry a loaded song with an
		// id above 0.
		ListView list = (ListView) main.findViewById(R.id.recommend_listview);
		// Position 0 is the pull header; the page's songs start at row 6.
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() >= 6 + n
				&& ((Recommend) list.getAdapter().getItem(6)).mMusic.getMusicId() > 0));
		List<Music> songs = new ArrayList<Music>();
		for (int i = 0; i < n; i++) {
			Music music = ((Recommend) list.getAdapter().getItem(6 + i)).mMusic;
			// Each tapped song goes right after the current one, so tapping rows 6, 7, 8 in turn
			// queues them in that order and leaves the last one playing.
			list.performItemClick(null, 6 + i, 6 + i);
			waitForSong(music);
			songs.add(music);
		}
		return songs;
	}

	/** Waits until the song plays and the work thread is done starting it (it drops skips until then). */
	private void waitForSong(Music music) {
		assertTrue("plays " + music.getMusicName(), TestApp.waitFor(() -> !AudioPlayerProxy.isWorking
				&& player.getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(music.getMusicUrl()).equals(player.getDataSource())
				&& music.equals(AudioPlayerProxy.getCurrentPlayingMusic())));
		// The final idle runs the UI updates posted for the new song before the test reads views.
		TestApp.idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/** Taps the bar and lets the screen draw the frames of the panel's slide. */
	private void openPanel() {
		main.findViewById(R.id.player_drag_bar).performClick();
		drawFrames();
	}

	private void drawFrames() {
		View decor = main.getWindow().getDecorView();
		// The bitmap matches the decor view's size, which must be laid out and non-zero for
		// createBitmap to succeed.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 steps of 16 ms advance 640 ms of looper time, drawing once per step so the panel's
		// slide animation progresses.
		for (int i = 0; i < 40; i++) {
			advance(16);
			decor.draw(canvas);
		}
	}

	/** Lets the song run to 1.5 s before its end, until the service's timer has seen it there. */
	private void playToNearEnd(Music music) {
		// Moves the clock so the position lands at DURATION - 1500; from 100000 ms, for example,
		// it advances 98500 ms to 198500.
		advance(DURATION - mediaPlayer.getCurrentPosition() - 1500);
		// music.progress is the service timer's reading; waiting on it ensures the timer has run
		// at that position before the UI is checked.
		assertTrue(TestApp.waitFor(() -> music.progress >= DURATION - 1500));
	}

	private static void advance(long ms) {
		// Runs the main looper's tasks due within ms of simulated time; the shadow player's
		// position advances with that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void songsFromAListPlayInThePanel() {
		// A musician's play button on the Recommend page plays all their songs.
		ListView list = (ListView) main.findViewById(R.id.recommend_listview);
		// The first musician in row 4 must have its song list loaded before the play icon is
		// tapped.
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 4
				&& ((Recommend) list.getAdapter().getItem(4)).mMusicianList.get(0).mMusicList != null));
		ArrayList<Music> all = ((Recommend) list.getAdapter().getItem(4)).mMusicianList.get(0).mMusicList;
		GridView musicians = (GridView) main.findViewById(R.id.item_list_recommend_musician_gird);
		// The play icon is in the first cell of the musicians grid.
		musicians.getChildAt(0).findViewById(R.id.item_list_fm_play_icon).performClick();
		waitForSong(all.get(0));
		assertEquals(all, AudioPlayerProxy.getPlayList());

		// A song row plays that song, next in the queue.
		Music song = playRecommendSongs(1).get(0);
		// The tapped song goes right after the playing one, ahead of the musician's second song.
		assertEquals(Arrays.asList(all.get(0), song, all.get(1)), AudioPlayerProxy.getPlayList());
		assertEquals(song.getMusicName(), text(R.id.music_controler_music_name));
		assertEquals(song.getUserName(), text(R.id.music_controler_musician_name));
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
		assertTrue(panel.getPanelHeight() > 0);
		// 200000 ms is 200 s, or 3 min 20 s.
		assertEquals("03:20", text(R.id.music_player_music_info_total_time));
		// The play box is unchecked while playing and checked while paused, as the next test
		// shows.
		assertFalse(((CheckBox) main.findViewById(R.id.music_controler_button_play)).isChecked());
	}

	@Test
	public void panelControlsPauseSkipSeekAndMoveOnAtTheEnd() {
		// After this the queue is q0, q1, q2, with q2 playing.
		List<Music> q = playRecommendSongs(3);
		CheckBox play = (CheckBox) main.findViewById(R.id.music_controler_button_play);

		play.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertTrue(play.isChecked());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertFalse(play.isChecked());

		// Next from the last song, q2, wraps to q0, and previous from q0 wraps back to q2.
		click(R.id.music_controler_button_next);
		waitForSong(q.get(0));
		click(R.id.music_player_music_controler_pre_btn);
		waitForSong(q.get(2));
		click(R.id.music_player_music_controler_next_btn);
		waitForSong(q.get(0));

		SeekBar seek = (SeekBar) main.findViewById(R.id.music_player_music_info_seekbar);
		// The stop-tracking callback is called by hand, as on touch release; the seek then lands
		// at 50 of 100, half of 200000 ms.
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		TestApp.idle();
		assertEquals(DURATION / 2, mediaPlayer.getCurrentPosition());

		// With the panel open, progress and elapsed time follow the player; near the end the song
		// moves on.
		openPanel();
		playToNearEnd(q.get(0));
		// At 198500 ms the bar shows 99 (99.25 truncated) and the elapsed time 03:18 (198.5 s
		// truncated).
		assertEquals(99, seek.getProgress());
		assertEquals("03:18", text(R.id.music_player_music_info_played_time));
		// 2000 ms more passes the 200000 ms end, so the song completes and q1, next in the queue,
		// starts.
		advance(2000);
		waitForSong(q.get(1));
	}

	@Test
	public void queuePageListsPlaysDeletesCachesAndClears() {
		List<Music> q = playRecommendSongs(3);
		ListView queue = (ListView) main.findViewById(R.id.music_player_music_list_listview);
		openPanel();
		// The queue length is read from the total_song label, here three songs.
		assertEquals("共3首歌", text(R.id.total_song));

		// Row 1 is q1.
		queue.performItemClick(null, 1, 1);
		waitForSong(q.get(1));

		// Deleting the playing song plays the one after it.
		View row = queue.getAdapter().getView(1, null, queue);
		// The row view is built from the adapter to reach its delete button; the deleted row was
		// playing, so q2, the one after it, takes over.
		row.findViewById(R.id.item_list_musiclist_delete).performClick();
		waitForSong(q.get(2));
		assertEquals("共2首歌", text(R.id.total_song));
		assertEquals(2, AudioPlayerProxy.getPlayList().size());
		assertEquals(q.get(0), AudioPlayerProxy.getPlayList().get(0));

		// Storage must report as mounted for cache all to queue downloads; it queues every
		// remaining song in queue order.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.musiclist_controler_cache_all);
		assertEquals(Arrays.asList(q.get(0), q.get(2)), DownloadControlProxy.getDownloadMusicList());

		click(R.id.musiclist_controler_clear_queue);
		assertEquals("共0首歌", text(R.id.total_song));
		assertEquals(0, AudioPlayerProxy.getPlayList().size());
		// Clearing stops the player and hides the panel, whose height drops to 0.
		assertTrue(TestApp.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STOPPED));
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
		assertEquals(0, panel.getPanelHeight());
	}

	@Test
	public void queueMarksThePlayingRowAfterTheListScrolled() {
		// With ten songs, the last one, q9, plays, and the queue is too long to show at once.
		List<Music> q = playRecommendSongs(10);
		openPanel();
		click(R.id.music_player_music_info_menu_btn);
		ListView queue = (ListView) main.findViewById(R.id.music_player_music_list_listview);
		// Scrolled to the end: the playing (last) row and the one tapped are both on screen.
		queue.setSelection(q.size() - 1);
		drawFrames();
		// first > 0 shows the list really scrolled; row first + 1 is the child at index 1.
		int first = queue.getFirstVisiblePosition();
		assertTrue(first > 0);

		queue.performItemClick(queue.getChildAt(1), first + 1, first + 1);
		waitForSong(q.get(first + 1));
		// The playing row's name is drawn in topbar_background_color, and only that row, index 1,
		// may have it.
		int marked = main.getResources().getColor(R.color.topbar_background_color);
		for (int i = 0; i < queue.getChildCount(); i++) {
			TextView name = (TextView) queue.getChildAt(i).findViewById(R.id.item_list_musiclist_musicname);
			// Visible child i holds song first + i, since the queue order matches q.
			assertEquals(q.get(first + i).getMusicName(), name.getText().toString());
			assertEquals("row " + (first + i), i == 1, name.getCurrentTextColor() == marked);
		}
	}

	@Test
	public void menuCyclesPlayModesAndEachPicksItsSong() {
		List<Music> q = playRecommendSongs(3);
		click(R.id.music_player_music_info_more);
		TestApp.idle();
		// The menu dialog was shown with an empty tag.
		PlayerMenuDialog menu = (PlayerMenuDialog) main.getSupportFragmentManager().findFragmentByTag("");
		ListView rows = (ListView) menu.getView().findViewById(R.id.music_menu_list);
		// Row 2 of the menu shows the play mode, and each tap on it moves to the next mode, from 0
		// through 3 and back to 0.
		assertEquals("顺序播放", modeRow(rows));

		// 0 sequential: back and forth through the queue.
		click(R.id.music_player_music_controler_pre_btn);
		// In sequential mode, previous from q2 gives q1.
		waitForSong(q.get(1));

		// 1 list loop: past the last song comes the first.
		rows.performItemClick(null, 2, 2);
		assertEquals("列表循环", modeRow(rows));
		click(R.id.music_player_music_controler_next_btn);
		waitForSong(q.get(2));
		click(R.id.music_player_music_controler_next_btn);
		waitForSong(q.get(0));

		// 2 single loop: a song that ends starts again; next still moves on.
		rows.performItemClick(null, 2, 2);
		assertEquals("单曲循环", modeRow(rows));
		// From 1500 ms before the end, 2000 ms more runs past it, and the same song restarts near
		// 0 ms.
		playToNearEnd(q.get(0));
		advance(2000);
		assertTrue(TestApp.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED
				&& mediaPlayer.getCurrentPosition() < 1000));
		assertEquals(q.get(0), AudioPlayerProxy.getCurrentPlayingMusic());
		click(R.id.music_player_music_controler_next_btn);
		waitForSong(q.get(1));

		// 3 random: never the song that is playing.
		rows.performItemClick(null, 2, 2);
		assertEquals("随机播放", modeRow(rows));
		click(R.id.music_player_music_controler_next_btn);
		assertTrue(TestApp.waitFor(() -> !q.get(1).equals(AudioPlayerProxy.getCurrentPlayingMusic())
				&& player.getState() == ShadowMediaPlayer.State.STARTED));

		// The mode is kept for the next start.
		rows.performItemClick(null, 2, 2);
		// Two taps from random (3) go through sequential (0) to list loop (1).
		rows.performItemClick(null, 2, 2);
		assertEquals("列表循环", modeRow(rows));
		// Setting the static to 0 and rerunning Application.onCreate shows that mode 1 is read
		// back from storage.
		Config.CURRENT_PLAY_MODE = 0;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(1, Config.CURRENT_PLAY_MODE);
	}

	private static String modeRow(ListView rows) {
		View row = rows.getAdapter().getView(2, null, rows);
		return ((TextView) row.findViewById(R.id.item_music_menu_label)).getText().toString();
	}

	@Test
	public void notificationButtonsHeadsetAndCallsAct() {
		List<Music> q = playRecommendSongs(2);
		// with a second player screen open, the notification's buttons work the player once
		ActivityController<SubscriptionActivity> over = TestApp.launch(SubscriptionActivity.class, new Intent()
				.putExtra("music_list", new ArrayList<Music>(q)).putExtra("musician_list", new ArrayList<Musician>()));
		// A SubscriptionActivity is open on top with the queued songs, so two player screens
		// exist; the broadcast actions are the ones the notification buttons send, and play
		// toggles, so a second one resumes.
		main.sendBroadcast(new Intent("com_dorbedor_music_notification_action_play"));
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		main.sendBroadcast(new Intent("com_dorbedor_music_notification_action_play"));
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Next from q1, the last of two, wraps to q0.
		main.sendBroadcast(new Intent("com_dorbedor_music_notification_action_next"));
		waitForSong(q.get(0));

		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses, and going idle resumes a song the call paused.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// leaving the screen on top leaves the song playing
		over.pause().stop().destroy();
		TestApp.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(q.get(0), AudioPlayerProxy.getCurrentPlayingMusic());

		// The delete action finishes the main screen.
		main.sendBroadcast(new Intent("com_dorbedor_music_notification_action_delete"));
		TestApp.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDestroyedPlayerServiceLetsGoOfItsPlayerAndThePhone() {
		// A second service is created on its own; its MediaPlayer is the newest, so player now
		// points at it.
		ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
		// The shadow is kept before destroy because a later player would replace the field.
		ShadowMediaPlayer its = player;
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, its.getState());
		// a call after that reaches no dead service
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		TestApp.idle();
		// No assertion follows: the test passes if these call-state changes raise nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}
}
