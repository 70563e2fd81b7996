package com.dorbedor.music;

import static com.dorbedor.music.BrowseTest.get;
import static com.dorbedor.music.BrowseTest.lastRequest;
import static com.dorbedor.music.BrowseTest.main;
import static com.dorbedor.music.BrowseTest.menuItem;
import static com.dorbedor.music.BrowseTest.mids;
import static com.dorbedor.music.BrowseTest.names;
import static com.dorbedor.music.BrowseTest.now;
import static com.dorbedor.music.BrowseTest.page;
import static com.dorbedor.music.BrowseTest.pullUp;
import static com.dorbedor.music.BrowseTest.requests;
import static com.dorbedor.music.BrowseTest.rowWithText;
import static com.dorbedor.music.BrowseTest.rows;
import static com.dorbedor.music.BrowseTest.search;
import static com.dorbedor.music.BrowseTest.sentRankDetail;
import static com.dorbedor.music.BrowseTest.sorted;
import static com.dorbedor.music.BrowseTest.started;
import static com.dorbedor.music.BrowseTest.toast;
import static com.dorbedor.music.BrowseTest.waitForFragment;
import static com.dorbedor.music.BrowseTest.waitForSongRows;
import static com.dorbedor.music.BrowseTest.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.fragment.FeedFragment;
import com.dorbedor.music.fragment.RankFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.fragment.SearchResultMusicListFragment;
import com.dorbedor.music.fragment.SearchResultMusicianList;
import com.dorbedor.music.fragment.TopListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/**
 * The rules the browse jobs rest on: which data each row uses, what a second search, a chosen day or
 * another song replaces, and what happens offline or logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseRulesTest {

	@Before
	public void freshPlayer() throws Exception {
		// Every data source gets a 1000 ms duration and no preparation delay, so the shadow media
		// player accepts whichever song the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlaybackTest.resetPlayer();
	}

	@Test
	public void recommendedMusiciansPlayTheirOwnSongsAndASongRowPlaysItself() {
		MainActivity main = main();
		final ListView list = (ListView) page(main, 0, RecommendFragment.class).getView();
		waitForTexts(list, "青石乐队", "旧街");
		// each musician's songs come from its own musician?uid= answer
		assertTrue(TestApp.waitFor(() -> requests("musician").size() == 6));
		GridView musicians = (GridView) list.findViewById(R.id.item_list_recommend_musician_gird);
		View neon = rowWithText(musicians, "Neon Harbor");
		// the request is logged before its answer reaches the row
		final Musician neonHarbor = (Musician) musicians.getItemAtPosition(musicians.getPositionForView(neon));
		// The play icon is tapped only once that list is set.
		assertTrue(TestApp.waitFor(() -> neonHarbor.mMusicList != null));
		neon.findViewById(R.id.item_list_fm_play_icon).performClick();
		// Compared sorted: the rule checked is which songs are queued, not their order.
		assertEquals(sorted(1005L, 1006L), sorted(mids(AudioPlayerProxy.getPlayList())));

		shadowOf(list).performItemClick(list.getPositionForView(rowWithText(list, "火锅与说唱")));
		assertEquals(1007L, (long) AudioPlayerProxy.getCurrentPlayingMusic().getMusicId());
	}

	@Test
	public void theDayChartsReloadLeavesTheYouMayLikeChartItsOwnList() {
		MainActivity main = main();
		ListView charts = (ListView) page(main, 1, TopListFragment.class).getView();
		// Opening the charts page asks for the chart with an empty type at the current time,
		// matched within sentRankDetail's minute.
		assertTrue(TestApp.waitFor(() -> sentRankDetail("", now())));
		TestApp.idle();
		// Row 1 is the day chart, the one with a date spinner.
		shadowOf(charts).performItemClick(1);
		RankFragment day = waitForFragment(main, RankFragment.class);
		((Spinner) day.getView().findViewById(R.id.spinner_list)).setSelection(3);
		// Spinner position 3 means three days back: theDate is now minus 3 × 86400 seconds, so
		// 1,000,000 becomes 740,800.
		assertTrue(TestApp.waitFor(() -> sentRankDetail("day", now() - 3 * 86400)));
		TestApp.idle();
		// The day chart is closed before the next is opened, so waitForFragment finds only the new
		// RankFragment.
		MainActivity.removeFragment(day);
		TestApp.idle();

		// the fifth row: the chart of what this listener may like
		shadowOf(charts).performItemClick(5);
		RankFragment mayLike = waitForFragment(main, RankFragment.class);
		assertEquals("你可能喜欢", ((TextView) mayLike.getView().findViewById(R.id.titlebar_title)).getText().toString());
		// Its first eight rows must be today's chart with an empty type, not the day chart of
		// three days back.
		waitForSongRows(mayLike.getView(), names(get("rank_detail?type=&theDate=" + now())).subList(0, 8));
	}

	@Test
	public void aNewKeywordSearchStartsAtItsFirstPageAndCanLoadMoreAgain() {
		TestApp.server();
		final SearchActivity search = TestApp.launch(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("bundle_enter_way", 1)).get();
		// "r": nine songs and five musicians, so only the songs have a second page
		search(search, "r");
		// Five rows first: results come five to a page.
		assertTrue(TestApp.waitFor(() -> rows(search, SearchResultMusicListFragment.class) == 5));
		pullUp(search, SearchResultMusicListFragment.class);
		assertTrue(TestApp.waitFor(() -> rows(search, SearchResultMusicListFragment.class) == 9));

		// "a": nine songs and six musicians
		search(search, "a");
		waitForTexts(search.findViewById(R.id.rank_btn_layout), "歌曲(9)", "音乐人(6)");
		// The new keyword resets paging: the latest search request asks for page 1, and five rows
		// show again rather than the nine left from "r".
		assertEquals("1", lastRequest("search").get("page"));
		assertEquals(5, rows(search, SearchResultMusicListFragment.class));
		pullUp(search, SearchResultMusicListFragment.class);
		// Loading more still works after the reset.
		assertTrue(TestApp.waitFor(() -> rows(search, SearchResultMusicListFragment.class) == 9));
		search.findViewById(R.id.rank_btn_musician).performClick();
		TestApp.idle();
		// The musician tab pages the same way: five rows, then the sixth after a pull.
		assertEquals(5, rows(search, SearchResultMusicianList.class));
		pullUp(search, SearchResultMusicianList.class);
		assertTrue(TestApp.waitFor(() -> rows(search, SearchResultMusicianList.class) == 6));
	}

	@Test
	public void similarSongsOfAnotherSongReplaceTheList() {
		TestApp.server();
		// Entry 1 of musician 101's song list, checked by name before it is used as the starting
		// song.
		Music stone = Music.getMusicListFromJson(get("musician?uid=101")).get(1);
		assertEquals("石头城", stone.getMusicName());
		ActivityController<SimilaritySongActivity> controller = TestApp.launch(SimilaritySongActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SimilaritySongActivity.class).putExtra("music", stone));
		SimilaritySongActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.song_lists);
		waitForTexts(list, "月光河");

		// the song menu of a row, on the same (single-top) screen
		Intent other = menuItem(screen, rowWithText(list, "月光河").findViewById(R.id.song_menu), 4);
		// newIntent delivers the menu's intent to the screen already shown, as a single-top
		// activity receives it, instead of building a new one.
		controller.newIntent(other);
		// The list must now hold the similar songs of song 1002, and the title must name that
		// song.
		waitForTexts(list, names(get("similar_music?mid=1002&more=1")));
		assertEquals("与《月光河》相似的歌曲", ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString());
	}

	@Test
	public void musicianHomeOfflineOffersARetryAndFollowingNeedsALogin() {
		TestApp.server();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved before going offline, so the same network can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MusicianHomeActivity home = TestApp.launch(MusicianHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MusicianHomeActivity.class).putExtra("musician_id", 102)).get();
		View retry = home.findViewById(R.id.no_network);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.musician_home_operation_layout).getVisibility());
		// Offline, no musician request was sent at all.
		assertTrue(requests("musician").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, a retry loads the musician and hides the retry view.
		retry.performClick();
		waitForTexts(home.getWindow().getDecorView(), "林小鹿", "台北", "鹿鸣", "Summer Rain");
		assertEquals(View.GONE, retry.getVisibility());

		// Logged out, the follow tap only shows a toast and sends no do_follow request.
		home.findViewById(R.id.musician_home_operation_follow).performClick();
		TestApp.idle();
		assertEquals(Arrays.asList("未登录无法关注"), toast());
		assertTrue(requests("do_follow").isEmpty());
	}

	@Test
	public void aFeedRowOpensTheMusicianItIsAboutAndCachingNeedsANetwork() {
		MainActivity main = main();
		ListView list = (ListView) page(main, 4, FeedFragment.class).getView();
		waitForTexts(list, "阿木关注了音乐人", "Mia收听了音乐");
		// a follow is about the musician followed, a listen about the song's musician
		Intent follow = started(main, rowWithText(list, "阿木关注了音乐人").findViewById(R.id.item_list_feed_musician_box));
		assertEquals(101, follow.getIntExtra("musician_id", -1));
		Intent listen = started(main, rowWithText(list, "Mia收听了音乐").findViewById(R.id.item_list_feed_musician_box));
		assertEquals(102, listen.getIntExtra("musician_id", -1));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, cache-all shows the no-network toast and queues nothing for download.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.findViewById(R.id.musiclist_download_all).performClick();
		assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.no_network_tip)), toast());
		assertTrue(DownloadControlProxy.getDownloadMusicList().isEmpty());
	}
}
