package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.activity.SubscriptionActivity;
import com.dorbedor.music.activity.WebViewActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Banner;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.DiscoveryFragment;
import com.dorbedor.music.fragment.FeedFragment;
import com.dorbedor.music.fragment.MusicFragment;
import com.dorbedor.music.fragment.RankFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.fragment.SearchResultMusicListFragment;
import com.dorbedor.music.fragment.TopListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.ApiStubServer;

/**
 * The browse jobs, each from where the app starts it, against the server stand-in; the helpers here
 * serve BrowseRulesTest too. A tall screen keeps every row of the short lists laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest {

	@Before
	public void freshPlayer() throws Exception {
		// the songs play through the host's media player, which must be told every source
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlaybackTest.resetPlayer();
	}

	@Test
	public void recommendPageShowsThePicksAndOpensWhatItsRowsLinkTo() {
		MainActivity main = main();
		ListView list = (ListView) page(main, 0, RecommendFragment.class).getView()
				.findViewById(R.id.recommend_listview);
		// the six most followed musicians and the best-liked song
		waitForTexts(list, "青石乐队", "林小鹿", "Neon Harbor", "阿岳", "白日梦蓝", "陈默", "旧街", "选择我的音乐基因");

		ViewPager banners = (ViewPager) list.findViewById(R.id.banner_pager);
		assertEquals(5, banners.getAdapter().getCount());
		// The user-type banner opens musician 103's home.
		Intent home = started(main, bannerPage(banners, "user"));
		assertEquals(MusicianHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(103, home.getIntExtra("musician_id", -1));
		Intent web = started(main, bannerPage(banners, "normal"));
		// The web intent is built into a WebViewActivity, so the shadow WebView records the URL it
		// was asked to load.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://m.tunesite.example/page/banner_2.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		GridView musicians = (GridView) list.findViewById(R.id.item_list_recommend_musician_gird);
		// The first musician cell opens musician 101's home.
		shadowOf(musicians).performItemClick(0);
		assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("musician_id", -1));
		// The whole-width banner view opens the music gene screen.
		Intent gene = started(main, list.findViewById(R.id.banner_whole));
		assertEquals(ChooseDNAActivity.class.getName(), gene.getComponent().getClassName());

		// pulling down asks for the next six
		pullDown(list);
		// Six different musicians show, so the pull fetched a new set rather than reloading the
		// first.
		waitForTexts(list, "小野", "Blue Tram Quartet", "Kite Runner", "苏晓", "Rain Machine", "MC 铁柱");
	}

	@Test
	public void subscriptionScreenShowsTheListsItsRowSends() {
		TestApp.server();
		ArrayList<Music> songs = Music.getMusicListFromJson(get("nice"));
		ArrayList<Musician> musicians = Musician.getMusicianListFromJson(get("recommend"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class);
		intent.putExtra("music_list", songs);
		intent.putExtra("musician_list", musicians);
		intent.putExtra("subscription_focus", 1);
		SubscriptionActivity screen = TestApp.launch(SubscriptionActivity.class, intent).get();
		View container = screen.findViewById(R.id.rank_fragment_container);
		waitForTexts(container, "青石乐队", "陈默");
		assertFalse(texts(container).contains("旧街"));
		// The music button switches the container to the songs.
		screen.findViewById(R.id.rank_btn_music).performClick();
		waitForTexts(container, "旧街", "火锅与说唱");
	}

	@Test
	public void chartsOpenTheirRankingsAndTheDayChartReloadsForAChosenDay() {
		MainActivity main = main();
		ListView list = (ListView) page(main, 1, TopListFragment.class).getView();
		final String dayPic = json(get("ranking_title")).get("day_rank").getAsString();
		assertTrue(TestApp.waitFor(() -> dayPic.equals(
				((com.dorbedor.music.entity.TopList) list.getAdapter().getItem(1)).mPicUrl)));
		waitForTexts(list, "24小时热门榜", "7天热门榜", "30天热门榜", "首发榜");

		shadowOf(list).performItemClick(1);
		RankFragment rank = waitForFragment(main, RankFragment.class);
		waitForSongRows(rank.getView(), names(get("rank_detail?type=day&theDate=" + now())).subList(0, 8));

		Spinner days = (Spinner) rank.getView().findViewById(R.id.spinner_list);
		// Position 2 is two days back, so a request with theDate now minus 172800 seconds must be
		// sent.
		days.setSelection(2);
		assertTrue(TestApp.waitFor(() -> sentRankDetail("day", now() - 2 * 86400)));
		long theDate = Long.parseLong(lastRequest("rank_detail").get("theDate"));
		waitForSongRows(rank.getView(), names(get("rank_detail?type=day&theDate=" + theDate)).subList(0, 8));
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		// Calendar.MONTH counts from 0, hence +1; two days before March 7 gives month 3, day 5,
		// each followed by its unit character.
		String label = (twoDaysAgo.get(Calendar.MONTH) + 1) + "月" + twoDaysAgo.get(Calendar.DAY_OF_MONTH) + "日";
		// The spinner's selection and the page title must both show that label.
		assertEquals(label, days.getSelectedItem());
		assertEquals(label, ((TextView) rank.getView().findViewById(R.id.titlebar_title)).getText().toString());
	}

	@Test
	public void discoverTagsAndKeywordsSearchSongsAndMusicians() {
		MainActivity main = main();
		final View discover = page(main, 3, DiscoveryFragment.class).getView();
		waitForTexts(discover, "流行", "民谣", "摇滚", "电子", "说唱", "爵士", "后摇", "古典", "独立", "实验", "粤语");

		// Tapping a style tag starts a search screen; building it shows the song and musician
		// counts for that tag and the tag as the title.
		Intent tag = started(main, withText(discover.findViewById(R.id.style_list), "摇滚"));
		SearchActivity rock = TestApp.launch(SearchActivity.class, tag).get();
		waitForTexts(rock.getWindow().getDecorView(), "歌曲(3)", "音乐人(2)", "石头城", "月光河", "噪音之墙");
		assertEquals("摇滚", ((TextView) rock.findViewById(R.id.titlebar_title)).getText().toString());

		final SearchActivity search = TestApp.launch(SearchActivity.class,
				started(main, discover.findViewById(R.id.search))).get();
		search(search, "r");
		// nine songs, five a page: pulling up brings the other four
		View songs = search.findViewById(R.id.fragment_container);
		waitForTexts(search.getWindow().getDecorView(), "歌曲(9)", "音乐人(5)");
		assertEquals(5, rows(search, SearchResultMusicListFragment.class));
		pullUp(search, SearchResultMusicListFragment.class);
		assertTrue(TestApp.waitFor(() -> rows(search, SearchResultMusicListFragment.class) == 9));

		search(search, "zzzz");
		JsonObject joke = json(get("search?keyword=zzzz")).getAsJsonObject("joke");
		waitForTexts(search.findViewById(R.id.no_data), joke.get("title").getAsString(),
				joke.get("content").getAsString());
		assertEquals(View.GONE, songs.getVisibility());
	}

	@Test
	public void feedShowsFriendsActivityAndPlaysOrCachesItAll() {
		// External storage is marked mounted for the cache-all step below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = main();
		ListView list = (ListView) page(main, 4, FeedFragment.class).getView();
		waitForTexts(list, "阿木关注了音乐人", "青石乐队", "月光河", "Mia收听了音乐", "Summer Rain", "火锅与说唱");

		// Play-all plays 1002 first and queues all eight feed songs; their order in the queue is
		// not checked.
		list.findViewById(R.id.musiclist_play_all).performClick();
		assertTrue(TestApp.waitFor(() -> AudioPlayerProxy.getCurrentPlayingMusic() != null));
		assertEquals(1002L, (long) AudioPlayerProxy.getCurrentPlayingMusic().getMusicId());
		assertEquals(sorted(1002L, 1004L, 1007L, 1006L, 1013L, 1022L, 1008L, 1019L),
				sorted(mids(AudioPlayerProxy.getPlayList())));

		// Cache-all sends the same eight songs to the download list.
		list.findViewById(R.id.musiclist_download_all).performClick();
		assertEquals(sorted(1002L, 1004L, 1007L, 1006L, 1013L, 1022L, 1008L, 1019L),
				sorted(mids(DownloadControlProxy.getDownloadMusicList())));
	}

	@Test
	public void musicianHomeShowsTheMusicianAndFollowsAndShares() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestApp.server();
		// Following needs a logged-in user, so login runs before the home screen is built.
		login();
		MusicianHomeActivity home = TestApp.launch(MusicianHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MusicianHomeActivity.class).putExtra("musician_id", 101)).get();
		waitForTexts(home.getWindow().getDecorView(), "青石乐队", "北京", "巡演中", "月光河", "石头城", "添加关注");

		Button follow = (Button) home.findViewById(R.id.musician_home_operation_follow);
		follow.performClick();
		// A follow flips the button text and shows the follow toast; its do_follow request carries
		// action 0.
		assertTrue(TestApp.waitFor(() -> "取消关注".contentEquals(follow.getText())));
		assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.follow_text)), toast());
		assertEquals("0", lastRequest("do_follow").get("action"));
		// A second tap unfollows and shows the unfollow toast.
		follow.performClick();
		assertTrue(TestApp.waitFor(() -> "添加关注".contentEquals(follow.getText())));
		assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.unfollow_text)), toast());

		home.findViewById(R.id.musician_home_operation_share).performClick();
		// The share tap passes the musician's name and description to the share service, read back
		// through getLastShare.
		assertEquals("青石乐队", UMSocialService.getLastShare().title);
		assertEquals("来自北京的四人摇滚乐队。", UMSocialService.getLastShare().text);

		// the songs, newest first
		home.findViewById(R.id.musiclist_controler_add_all).performClick();
		// Add-all queues 1002 then 1001; play-all then starts with 1002.
		assertEquals(Arrays.asList(1002L, 1001L), mids(AudioPlayerProxy.getPlayList()));
		home.findViewById(R.id.musiclist_controler_play_all).performClick();
		assertEquals(1002L, (long) AudioPlayerProxy.getCurrentPlayingMusic().getMusicId());
		home.findViewById(R.id.musiclist_controler_cache_all).performClick();
		assertEquals(Arrays.asList(1002L, 1001L), mids(DownloadControlProxy.getDownloadMusicList()));
	}

	@Test
	public void similarSongsOpenFromASongMenu() {
		TestApp.server();
		MusicianHomeActivity home = TestApp.launch(MusicianHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MusicianHomeActivity.class).putExtra("musician_id", 101)).get();
		ListView songs = (ListView) home.findViewById(R.id.musiclist_listview);
		waitForTexts(songs, "石头城");
		// Item 4 of the row's song menu opens the similar songs screen for that song.
		Intent similar = menuItem(home, rowWithText(songs, "石头城").findViewById(R.id.item_list_musiclist_menu), 4);
		assertEquals(SimilaritySongActivity.class.getName(), similar.getComponent().getClassName());
		SimilaritySongActivity screen = TestApp.launch(SimilaritySongActivity.class, similar).get();
		waitForTexts(screen.findViewById(R.id.song_lists), names(get("similar_music?mid=1001&more=1")));
		assertEquals("与《石头城》相似的歌曲", ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString());
	}

	// ---- set-up and user actions

	/** The app's main screen on its Music tab (a tab another test asked for may show first). */
	static MainActivity main() {
		TestApp.server();
		MainActivity main = TestApp.launch(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		main.findViewById(R.id.music).performClick();
		// idle lets the tab switch commit its fragment before callers look for it.
		TestApp.idle();
		return main;
	}

	/** Swipes the music tab's pager to a page, as the user does, and returns that page. */
	static <F extends Fragment> F page(MainActivity main, int index, Class<F> cls) {
		// MusicFragment may sit anywhere in the activity's fragment tree; the page fragments are
		// then searched only among its children.
		MusicFragment music = find(main.getSupportFragmentManager(), MusicFragment.class);
		((ViewPager) music.getView().findViewById(R.id.view_pager)).setCurrentItem(index);
		// idle lets the pager create and attach the page; find returns null if it is still
		// missing.
		TestApp.idle();
		return find(music.getChildFragmentManager(), cls);
	}

	/**
	 * Logs in through the login screen with fixed test input and returns only once User.isLogin is
	 * true, so callers can count on a logged-in user.
	 */
	static void login() {
		LoginActivity login = TestApp.launch(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get();
		((EditText) login.findViewById(R.id.login_username)).setText("tester");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(TestApp.waitFor(() -> User.isLogin()));
	}

	static void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.user_input)).setText(keyword);
		search.findViewById(R.id.search).performClick();
		// idle runs what the tap posts, but results may still come later, so callers wait on what
		// they check.
		TestApp.idle();
	}

	/** A result list of the search screen: songs or musicians. */
	static PullToRefreshListView results(SearchActivity search, Class<? extends Fragment> list) {
		return (PullToRefreshListView) find(search.getSupportFragmentManager(), list).getView()
				.findViewById(R.id.result_listview);
	}

	/** The rows of a result list (the list's header and footer rows left out). */
	static int rows(SearchActivity search, Class<? extends Fragment> list) {
		ListView rows = results(search, list).getRefreshableView();
		// getRefreshableView is the inner ListView; its header and footer rows are taken off, so
		// only result rows count.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Drags a result list up from its end and lets go, as far as a thumb would. */
	static void pullUp(SearchActivity search, Class<? extends Fragment> list) {
		View view = results(search, list);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts 10 px above the bottom edge.
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 40 moves, 10 ms apart, each 20 px higher, ending 800 px above the start, far past any
		// touch slop.
		for (int i = 1; i <= 40; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		// Released at the last point, 500 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 800, 0));
		TestApp.idle();
	}

	/**
	 * A pull down from the top of a list, further than the pull needs, on a part of the list no
	 * row takes touches on (so straight to the list).
	 */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		float y = 10;
		// 200dp in pixels, so 200 px at density 1 and 400 px at density 2.
		float distance = 200 * list.getResources().getDisplayMetrics().density;
		// onTouchEvent goes to the list itself, skipping dispatch, so no child row can take the
		// events.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + distance, 0));
		TestApp.idle();
	}

	/** Holds a finger on a row of a list past the long-press time, then lifts it. */
	static void longPress(AdapterView<?> list, View row) {
		long t = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper is advanced twice the long-press timeout, so the posted long-press check runs
		// while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		// The up event uses the advanced uptime, so the press lasts past the timeout.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestApp.idle();
	}

	/** Taps the view and returns the intent of the activity that tap started. */
	static Intent started(Activity from, View tap) {
		// Cleared first, so an activity started earlier is not taken for this tap's; the result is
		// null if the tap started nothing.
		shadowOf(from).clearNextStartedActivities();
		tap.performClick();
		TestApp.idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the song menu with its button and taps one of its items. */
	static Intent menuItem(FragmentActivity activity, View menuButton, int item) {
		menuButton.performClick();
		TestApp.idle();
		// idle above has shown the dialog fragment, so it is in the activity's fragment manager.
		MusicMenuDialog menu = find(activity.getSupportFragmentManager(), MusicMenuDialog.class);
		ListView items = (ListView) menu.getView().findViewById(R.id.music_menu_list);
		// Cleared just before the item tap, so the returned intent is the item's and not one
		// started while the menu opened.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(items).performItemClick(item);
		TestApp.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	static View bannerPage(ViewPager banners, String type) {
		// Only the pager's attached children are searched, each page's tag holding its Banner, so
		// the wanted page must be one the pager has built.
		for (int i = 0; i < banners.getChildCount(); i++) {
			Object tag = banners.getChildAt(i).getTag();
			if (tag instanceof Banner && type.equals(((Banner) tag).mBannerType)) {
				return banners.getChildAt(i);
			}
		}
		throw new AssertionError("no " + type + " banner page");
	}

	// ---- reading what the screen shows

	static <F extends Fragment> F find(FragmentManager fm, Class<F> cls) {
		// Depth first over each fragment, then its children, in the manager's order: the first
		// instance wins, and null means none.
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
			F inner = find(f.getChildFragmentManager(), cls);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static <F extends Fragment> F waitForFragment(final FragmentActivity activity, final Class<F> cls) {
		// Polls until the fragment exists, then looks it up once more to return it.
		assertTrue(TestApp.waitFor(() -> find(activity.getSupportFragmentManager(), cls) != null));
		return find(activity.getSupportFragmentManager(), cls);
	}

	static void waitForTexts(View root, String... texts) {
		waitForTexts(root, Arrays.asList(texts));
	}

	static void waitForTexts(final View root, final List<String> texts) {
		// On timeout the message lists the texts actually shown beside the ones expected.
		if (!TestApp.waitFor(() -> texts(root).containsAll(texts))) {
			throw new AssertionError("expected " + texts + " among " + texts(root));
		}
	}

	/** The texts of the visible text views under the view, in layout order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree. Unlike AppStart's walk, clipped
		// views and empty texts are kept.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** The first song names a chart page lists, top down (as many as fit, at most eight). */
	static List<String> songRows(View page) {
		ListView list = (ListView) page.findViewById(R.id.musiclist_listview);
		List<String> out = new ArrayList<String>();
		// Only rows laid out as list children are read, stopping at eight.
		for (int i = 0; i < list.getChildCount() && out.size() < 8; i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.item_list_musiclist_musicname)).getText().toString());
		}
		return out;
	}

	static void waitForSongRows(final View page, final List<String> expected) {
		if (!TestApp.waitFor(() -> songRows(page).equals(expected))) {
			// Repeats the comparison as an assertion, so a failure shows both lists.
			assertEquals(expected, songRows(page));
		}
	}

	static View withText(View root, String text) {
		// Whole-text match; the first hit in depth-first order is returned, or null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list that shows the text. */
	static View rowWithText(AdapterView<?> list, String text) {
		// Only rows laid out as children are searched, not adapter items off screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of the last toast shown. */
	static List<String> toast() {
		// Reads the texts of the view of the toast shown last.
		return texts(ShadowToast.getLatestToast().getView());
	}

	static List<Long> sorted(Long... mids) {
		return sorted(Arrays.asList(mids));
	}

	static List<Long> sorted(List<Long> mids) {
		// Copied before sorting, so the list passed in keeps its order.
		List<Long> out = new ArrayList<Long>(mids);
		java.util.Collections.sort(out);
		return out;
	}

	static List<Long> mids(List<Music> list) {
		List<Long> out = new ArrayList<Long>();
		for (Music m : list) {
			out.add(m.getMusicId());
		}
		return out;
	}

	// ---- what the stand-in computes

	static long now() {
		// Seconds since the epoch, the unit of the theDate parameter.
		return System.currentTimeMillis() / 1000;
	}

	/** The stand-in's answer to an action, asked directly. */
	static String get(String actionAndQuery) {
		try {
			// Asked on the same /m/ path that requests() filters on.
			InputStream in = new URL("http://m.tunesite.example/m/" + actionAndQuery).openStream();
			try {
				// The \A delimiter makes next() return the whole stream as one token.
				return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, an empty answer included, fails the test.
			throw new AssertionError(e);
		}
	}

	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** The song names of an answer's music_list, in its order. */
	static List<String> names(String answer) {
		List<String> out = new ArrayList<String>();
		// Throws if the answer has no music_list array.
		for (JsonElement e : json(answer).getAsJsonArray("music_list")) {
			out.add(e.getAsJsonObject().get("music_name").getAsString());
		}
		return out;
	}

	/**
	 * What the app sent to /m/&lt;action&gt;, oldest first (by path: a request's own "action"
	 * parameter takes that key in the log).
	 */
	static List<Map<String, String>> requests(String action) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : ApiStubServer.start().requests()) {
			if (("/m/" + action).equals(r.get("path"))) {
				out.add(r);
			}
		}
		return out;
	}

	/** Whether the app asked for that chart of that moment (within a minute). */
	static boolean sentRankDetail(String type, long theDate) {
		for (Map<String, String> r : requests("rank_detail")) {
			// theDate may be up to 60 seconds off, to allow for time passing between the app's
			// request and this check: a sent 1,000,030 matches 1,000,000.
			if (type.equals(r.get("type")) && Math.abs(Long.parseLong(r.get("theDate")) - theDate) < 60) {
				return true;
			}
		}
		return false;
	}

	static Map<String, String> lastRequest(String action) {
		List<Map<String, String>> list = requests(action);
		// Throws if no such request was logged.
		return list.get(list.size() - 1);
	}
}
