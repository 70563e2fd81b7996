/*
 * Tests the song menus of each song list and the share actions. A test starts the server, reaches
 * a list the way a user would, taps a row's menu button, finds the dialog with find, reads its
 * labels with rows and taps an entry with choose. Effects are checked through several channels:
 * the server's recorded requests via sent, the player's temporary queue read by reflection, the
 * download proxy, started intents, the last toast and the share service's last share. Login, the
 * queue and downloads can carry across tests, so tests reset the player or remove a song before
 * checking it is added.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.activity.SubscriptionActivity;
import com.dorbedor.music.core.AudioPlayeList;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.DownloadedPageDialog;
import com.dorbedor.music.dialog.FavPageDialog;
import com.dorbedor.music.dialog.LoadingProgress;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.dialog.PlayerMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.Recommend;
import com.dorbedor.music.fragment.DownloadedMusicFragment;
import com.dorbedor.music.fragment.MusicListFragment;
import com.dorbedor.music.fragment.MyFavMusicFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.fragment.SearchResultMusicListFragment;
import com.dorbedor.music.network.SimpleHttpRequestUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ApiStubServer;

/** The song menus and sharing. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Only tests that read requests assign it; sent reads it, so calling sent in a test that left
	 * it unset fails.
	 */
	private ApiStubServer server;

	private static void login() {
		// Fills the form and taps login; the screen finishing is taken as a successful login.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("tester");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(TestApp.waitFor(() -> login.isFinishing()));
	}

	/** The requests for a path: do_like's "action" parameter takes the place of the log's action. */
	private List<Map<String, String>> sent(String path) {
		// Each recorded request is a map holding "path" plus its parameters, such as "action" and
		// "mid".
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : server.requests()) {
			if (path.equals(r.get("path"))) {
				out.add(r);
			}
		}
		return out;
	}

	private static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
		return find(activity.getSupportFragmentManager().getFragments(), cls);
	}

	/**
	 * Depth-first, in manager order; children are searched only for added fragments. Returns the
	 * first match, or null if none is found.
	 */
	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
		for (Fragment f : fragments) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
			T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The player's temporary queue, where added songs go (the player keeps it across tests). */
	private static ArrayList<Music> tempQueue() throws Exception {
		Field list = AudioPlayerProxy.class.getDeclaredField("mPlayList");
		list.setAccessible(true);
		// mPlayList is static, so the field is read with a null owner.
		return ((AudioPlayeList) list.get(null)).getPlayList(AudioPlayeList.PLAYLIST_TYPE_DEFAULT);
	}

	/** Song 1001 as the server lists it. */
	private static Music song1001() {
		// Built by hand for tests that download, like or play without loading a list first.
		return new Music(1, "http://m.tunesite.example/img/musician_101.png", 101,
				"http://m.tunesite.example/media/1001.wav", "", 30, "musician 101", 1001L, "石头城", -1, -1, 0);
	}

	/** Taps the menu button of the first row of a song list. */
	private static void tapRowMenu(ListView list) {
		// Builds a fresh first row through the adapter and clicks the menu button the adapter
		// wired on it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_list_musiclist_menu).performClick();
		TestApp.idle();
	}

	/** The labels the menu's rows show. */
	private static List<String> rows(DialogFragment menu) {
		ListView list = (ListView) menu.getView().findViewById(R.id.music_menu_list);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.item_music_menu_label)).getText().toString());
		}
		return out;
	}

	private static void choose(DialogFragment menu, int position) {
		ListView list = (ListView) menu.getView().findViewById(R.id.music_menu_list);
		// Clicks by position with no view; the position also serves as the id.
		list.performItemClick(null, position, position);
		TestApp.idle();
	}

	/** Opens the musician's page and waits for the song list. */
	private static MusicianHomeActivity musicianHome(int id) {
		Intent intent = new Intent().putExtra("musician_id", id);
		final MusicianHomeActivity home = TestApp.launch(MusicianHomeActivity.class, intent).get();
		final ListView songs = (ListView) home.findViewById(R.id.musiclist_listview);
		// Waits for the adapter to be set and non-empty, since the song list loads asynchronously.
		assertTrue(TestApp.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0));
		return home;
	}

	/** Taps the menu button of the musician page's first song. */
	private static MusicMenuDialog songMenu(MusicianHomeActivity home) {
		tapRowMenu((ListView) home.findViewById(R.id.musiclist_listview));
		return find(home, MusicMenuDialog.class);
	}

	@Test
	public void songMenuActionsFromTheMusicianPage() throws Exception {
		server = TestApp.server();
		// Marks external storage as mounted so the cache action can write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MusicianHomeActivity home = musicianHome(101);
		Music song = (Music) ((ListView) home.findViewById(R.id.musiclist_listview)).getAdapter().getItem(0);

		MusicMenuDialog menu = songMenu(home);
		assertEquals(Arrays.asList("收藏", "缓存至本地", "分享", "添加到播放器", "看见相似歌曲", "查看音乐人主页"), rows(menu));
		// Without a login, 收藏 only shows a toast and leaves the menu open, which is why it is
		// dismissed by hand before logging in.
		choose(menu, 0);
		assertEquals("此功能需要登录", MoreTest.lastToast());
		assertTrue(menu.getDialog().isShowing());
		menu.dismiss();
		login();
		// Each action opens a fresh menu, since choosing closes the previous one.
		choose(songMenu(home), 0);
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 1));
		Map<String, String> like = sent("/m/do_like").get(0);
		// do_like carries "0" for a like; the unlike in the favourites test carries "1".
		assertEquals("0", like.get("action"));
		assertEquals(String.valueOf(song.getMusicId()), like.get("mid"));

		UMSocialService.Share before = UMSocialService.getLastShare();
		choose(songMenu(home), 2);
		assertNotSame(before, UMSocialService.getLastShare());
		assertEquals(song.getMusicName(), UMSocialService.getLastShare().title);

		ArrayList<Music> queue = tempQueue();
		// The queue persists across tests, so the song is removed first; its presence afterwards
		// proves this action added it.
		queue.remove(song);
		choose(songMenu(home), 3);
		assertTrue(queue.contains(song));

		choose(songMenu(home), 4);
		Intent similar = shadowOf(home).getNextStartedActivity();
		assertEquals(SimilaritySongActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals(song.getMusicId(), ((Music) similar.getSerializableExtra("music")).getMusicId());

		choose(songMenu(home), 5);
		Intent musician = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicianHomeActivity.class.getName(), musician.getComponent().getClassName());
		assertEquals(101, musician.getIntExtra("musician_id", -1));

		final Music cached = song;
		// Caching runs last: once it is done, row 1 reads 已缓存到本地, and choosing it again only shows
		// a toast.
		choose(songMenu(home), 1);
		assertTrue(TestApp.waitFor(() -> DownloadControlProxy.isDownloadedMusic(cached)));
		menu = songMenu(home);
		assertEquals("已缓存到本地", rows(menu).get(1));
		choose(menu, 1);
		assertEquals("这首歌已经在本地", MoreTest.lastToast());
	}

	/** Long-presses a row: the song menu opens and no song starts. */
	private static void longPressOpensOnlyTheMenu(FragmentActivity activity, ListView list, int position) {
		// Maps the list position to a child index by subtracting the first visible position:
		// position 6 with row 0 on top is child 6. The wait ensures that child exists.
		assertTrue(TestApp.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition()));
		BrowseTest.longPress(list, list.getChildAt(position - list.getFirstVisiblePosition()));
		MusicMenuDialog menu = find(activity, MusicMenuDialog.class);
		assertTrue(menu.getDialog().isShowing());
		// No current song shows the long press did not start playback; this relies on the player
		// reset at the start of the test.
		assertEquals(null, AudioPlayerProxy.getCurrentPlayingMusic());
		menu.dismiss();
		// Dismissing and idling removes the dialog, so the next find cannot return this stale
		// menu.
		TestApp.idle();
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void longPressOnASongRowOpensItsMenuAndPlaysNothing() throws Exception {
		PlaybackTest.resetPlayer();
		server = TestApp.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = BrowseTest.main();
		ListView picks = (ListView) BrowseTest.page(main, 0, RecommendFragment.class).getView().findViewById(R.id.recommend_listview);
		// Waits for at least seven rows and for row 6 to hold a song with a positive id.
		assertTrue(TestApp.waitFor(() -> picks.getCount() > 6 && ((Recommend) picks.getItemAtPosition(6)).mMusic.getMusicId() > 0));
		longPressOpensOnlyTheMenu(main, picks, 6);

		MusicianHomeActivity home = musicianHome(101);
		longPressOpensOnlyTheMenu(home, (ListView) home.findViewById(R.id.musiclist_listview), 0);

		SearchActivity search = TestApp.launch(SearchActivity.class, new Intent().putExtra("bundle_enter_way", 1)).get();
		BrowseTest.search(search, "石头");
		assertTrue(TestApp.waitFor(() -> BrowseTest.rows(search, SearchResultMusicListFragment.class) > 0));
		longPressOpensOnlyTheMenu(search, BrowseTest.results(search, SearchResultMusicListFragment.class).getRefreshableView(), 1);

		// The subscription screen is built from songs parsed from the "nice" answer, with no
		// musicians, focused on tab 0.
		Intent songs = new Intent().putExtra("music_list", Music.getMusicListFromJson(BrowseTest.get("nice")))
				.putExtra("musician_list", new ArrayList<Musician>()).putExtra("subscription_focus", 0);
		SubscriptionActivity subscription = TestApp.launch(SubscriptionActivity.class, songs).get();
		longPressOpensOnlyTheMenu(subscription, (ListView) find(subscription, MusicListFragment.class).getView().findViewById(R.id.musiclist_listview), 0);

		login();
		// Likes song 1001 and downloads it so both the favourites page and the cache page have a
		// row to press.
		SimpleHttpRequestUtil.doLike(1001, true);
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 1));
		final Music song = song1001();
		DownloadControlProxy.downloadMusic(song);
		assertTrue(TestApp.waitFor(() -> DownloadControlProxy.isDownloadedMusic(song)));
		// A new MainActivity is launched so the Mine tab reads the new like and download.
		main = TestApp.launch(MainActivity.class, null).get();
		main.findViewById(R.id.mine).performClick();
		TestApp.idle();
		main.findViewById(R.id.fragment_mine_my_fav_music_layout).performClick();
		TestApp.idle();
		longPressOpensOnlyTheMenu(main, (ListView) find(main, MyFavMusicFragment.class).getView().findViewById(R.id.musiclist_listview), 0);
		// Back returns from favourites to the Mine page so its cache entry can be tapped.
		main.onBackPressed();
		TestApp.idle();
		main.findViewById(R.id.fragment_mine_my_cache_music_layout).performClick();
		TestApp.idle();
		longPressOpensOnlyTheMenu(main, (ListView) find(main, DownloadedMusicFragment.class).getView().findViewById(R.id.downloaded_listview), 0);
	}

	/** Tester likes song 1001, then opens My favourites from the Mine tab; its list holds that song. */
	private ActivityController<MainActivity> favPageWithOneSong() {
		server = TestApp.server();
		login();
		SimpleHttpRequestUtil.doLike(1001, true);
		// The single do_like request confirms the like reached the server before the page loads.
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 1));
		ActivityController<MainActivity> screen = TestApp.launch(MainActivity.class, null);
		screen.get().findViewById(R.id.mine).performClick();
		TestApp.idle();
		screen.get().findViewById(R.id.fragment_mine_my_fav_music_layout).performClick();
		TestApp.idle();
		final ListView favs = favList(screen.get());
		// The favourites list loads asynchronously; exactly one row means only song 1001 is liked.
		assertTrue(TestApp.waitFor(() -> favs.getAdapter().getCount() == 1));
		return screen;
	}

	private static ListView favList(MainActivity main) {
		return (ListView) find(main, MyFavMusicFragment.class).getView().findViewById(R.id.musiclist_listview);
	}

	@Test
	public void favPageMenuUnlikesAndDropsTheSong() {
		MainActivity main = favPageWithOneSong().get();
		final ListView favs = favList(main);

		tapRowMenu(favs);
		FavPageDialog menu = find(main, FavPageDialog.class);
		assertEquals(Arrays.asList("取消收藏", "缓存至本地", "分享", "添加到播放器", "看见相似歌曲", "查看音乐人主页"), rows(menu));
		choose(menu, 0);
		// The row is dropped at once, while the unlike request goes out asynchronously and is
		// waited for below.
		assertEquals(0, favs.getAdapter().getCount());
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 2));
		assertEquals("1", sent("/m/do_like").get(1).get("action"));
		assertEquals("1001", sent("/m/do_like").get(1).get("mid"));
	}

	@Test
	public void favPageMenuRecreatedWithTheScreenStillDropsTheSong() {
		ActivityController<MainActivity> screen = favPageWithOneSong();
		tapRowMenu(favList(screen.get()));
		// the screen turns, say: activity, page and menu are made again
		screen.recreate();
		TestApp.idle();
		final ListView favs = favList(screen.get());
		// After recreate, the list reloads into a new view and is looked up and waited for again.
		assertTrue(TestApp.waitFor(() -> favs.getAdapter().getCount() == 1));
		// The restored menu is found in the new activity and must still act on the new list.
		choose(find(screen.get(), FavPageDialog.class), 0);
		assertEquals(0, favs.getAdapter().getCount());
		assertTrue(TestApp.waitFor(() -> sent("/m/do_like").size() == 2));
	}

	@Test
	public void downloadedPageMenuDeletesTheSong() {
		TestApp.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = TestApp.launch(MainActivity.class, null).get();
		final Music song = song1001();
		DownloadControlProxy.downloadMusic(song);
		assertTrue(TestApp.waitFor(() -> DownloadControlProxy.isDownloadedMusic(song)));
		main.findViewById(R.id.mine).performClick();
		TestApp.idle();
		main.findViewById(R.id.fragment_mine_my_cache_music_layout).performClick();
		TestApp.idle();
		ListView downloaded = (ListView) find(main, DownloadedMusicFragment.class).getView().findViewById(R.id.downloaded_listview);
		// Exactly one row: the song downloaded above.
		assertEquals(1, downloaded.getAdapter().getCount());

		tapRowMenu(downloaded);
		DownloadedPageDialog menu = find(main, DownloadedPageDialog.class);
		assertEquals(Arrays.asList("收藏", "分享", "添加到播放器", "查看音乐人主页", "看见相似歌曲", "删除"), rows(menu));
		// Position 5 is 删除; the file must be gone and the row removed without any wait.
		choose(menu, 5);
		assertFalse(DownloadControlProxy.isDownloadedMusic(song));
		assertEquals(0, downloaded.getAdapter().getCount());
	}

	@Test
	public void playerMenuOpensTheMusician() {
		TestApp.server();
		Music song = song1001();
		// Robolectric's media player needs the source registered before playback; this gives it a
		// 30000 ms length and no prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getMusicUrl()), new ShadowMediaPlayer.MediaInfo(30000, 0));
		MainActivity main = TestApp.launch(MainActivity.class, null).get();
		// Queues the song in the temporary list and plays it, so the player bar shows it and its
		// more button opens the player menu.
		AudioPlayerProxy.addTempleMusicListThenPlay(song);
		TestApp.idle();
		main.findViewById(R.id.music_player_music_info_more).performClick();
		TestApp.idle();
		PlayerMenuDialog menu = find(main, PlayerMenuDialog.class);
		assertEquals(Arrays.asList("查看音乐人主页", "看见相似歌曲", "顺序播放"), rows(menu));

		choose(menu, 0);
		Intent musician = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicianHomeActivity.class.getName(), musician.getComponent().getClassName());
		assertEquals(101, musician.getIntExtra("musician_id", -1));
	}

	@Test
	public void musicianPageSharesTheMusician() {
		TestApp.server();
		MusicianHomeActivity home = musicianHome(101);
		// The share service keeps only its last share; a different object afterwards proves this
		// tap shared.
		UMSocialService.Share before = UMSocialService.getLastShare();
		home.findViewById(R.id.musician_home_operation_share).performClick();
		UMSocialService.Share share = UMSocialService.getLastShare();
		assertNotSame(before, share);
		assertEquals("青石乐队", share.title);
		assertEquals("来自北京的四人摇滚乐队。", share.text);
	}

	@Test
	public void searchShowsLoadingUntilItsAnswerThenSharesTheJoke() {
		TestApp.server();
		Intent intent = new Intent().putExtra("bundle_enter_way", 1);
		final SearchActivity search = TestApp.launch(SearchActivity.class, intent).get();
		((EditText) search.findViewById(R.id.user_input)).setText("zzzz");
		search.findViewById(R.id.search).performClick();
		// Runs the pending transaction so the loading dialog is attached before it is looked up.
		search.getSupportFragmentManager().executePendingTransactions();
		final LoadingProgress loading = find(search, LoadingProgress.class);
		assertTrue(loading.getDialog().isShowing());
		assertTrue(TestApp.waitFor(() -> search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
		// After the answer, the dialog must be gone; a dismissed dialog may have no Dialog at all,
		// hence the null check.
		assertFalse(loading.getDialog() != null && loading.getDialog().isShowing());

		UMSocialService.Share before = UMSocialService.getLastShare();
		search.findViewById(R.id.no_data_share).performClick();
		UMSocialService.Share share = UMSocialService.getLastShare();
		assertNotSame(before, share);
		// A non-empty title that matches the shown no-data texts proves the share took the joke
		// from the screen.
		assertFalse(share.title.isEmpty());
		assertEquals(((TextView) search.findViewById(R.id.no_data_titile)).getText().toString(), share.title);
		assertEquals(((TextView) search.findViewById(R.id.no_data_content)).getText().toString(), share.text);
	}
}
