package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.adapter.MusicPagerAdapter;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.entity.Feed;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.Recommend;
import com.dorbedor.music.entity.RequestCache;
import com.dorbedor.music.entity.TopList;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.FeedFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.fragment.TopListFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.RequestEntity;
import com.dorbedor.music.volley.VolleyQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ApiStubServer;

/**
 * Offline pages (StateSnap), the request cache (RequestCache table) and the image cache
 * (BitmapLruCache in memory and on disk).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	/** A picture no page shows, so only this test asks the stand-in for it. */
	private static final String IMAGE = "http://m.tunesite.example/img/cache_test.png";

	@Test
	public void musicPagesLoadedOnlineShowTheSameItemsOfflineAfterARestart() throws Exception {
		TestApp.server();
		ActivityController<MainActivity> first = TestApp.launch(MainActivity.class, null);
		assertTrue(TestApp.waitFor(() -> pagesLoaded(first.get())));
		List<List<String>> online = pageItems(first.get());
		first.pause().stop().destroy();

		newProcess();
		setOnline(false);
		MainActivity again = TestApp.launch(MainActivity.class, null).get();
		assertEquals(online, pageItems(again));
	}

	@Test
	public void favouritesAndFollowsShowNoNetworkUntilLoadedThenTheirSnapshotOffline() throws Exception {
		TestApp.server();
		MainActivity main = TestApp.launch(MainActivity.class, null).get();
		logIn();
		send(ApiRequestManager.getDoLikeRequest(1003));
		send(ApiRequestManager.getDoFollowRequest(101));
		main.findViewById(R.id.mine).performClick();

		int[] rows = { R.id.fragment_mine_my_fav_music_layout, R.id.fragment_mine_my_follow_musician_layout };
		int[] lists = { R.id.musiclist_listview, R.id.musicianlist_listview };
		String[] names = { "鹿鸣", "青石乐队" };
		for (int i = 0; i < rows.length; i++) {
			setOnline(false);
			final View page = open(main, rows[i]);
			assertEquals(View.VISIBLE, page.findViewById(R.id.no_network).getVisibility());

			// the no-network page retries once the network is back
			setOnline(true);
			page.findViewById(R.id.no_network).performClick();
			final ListView list = (ListView) page.findViewById(lists[i]);
			assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1));
			assertEquals(View.GONE, page.findViewById(R.id.no_network).getVisibility());
			leave(page);

			setOnline(false);
			View offline = open(main, rows[i]);
			assertEquals(View.GONE, offline.findViewById(R.id.no_network).getVisibility());
			assertEquals(names[i], describe(((ListView) offline.findViewById(lists[i])).getAdapter().getItem(0)));
			leave(offline);
		}
	}

	@Test
	public void everyLoadedAnswerIsKeptInTheRequestCacheUnderItsUrl() {
		TestApp.server();
		MainActivity main = TestApp.launch(MainActivity.class, null).get();
		assertTrue(TestApp.waitFor(() -> pagesLoaded(main)));

		for (RequestEntity r : new RequestEntity[] { ApiRequestManager.getNiceRequest(), ApiRequestManager.getRecommendRequest(false),
				ApiRequestManager.getBannerRequest(), ApiRequestManager.getRankTitle(), ApiRequestManager.getFeedRequest(1) }) {
			assertNotNull(r.mUrl, DatabaseManager.session.getRequestCacheDao().load(r.mUrl));
		}
		// the row holds the answer the page shows
		RequestCache nice = DatabaseManager.session.getRequestCacheDao().load(ApiRequestManager.getNiceRequest().mUrl);
		List<String> cached = new ArrayList<String>();
		for (Music m : Music.getMusicListFromJson(nice.getData())) {
			cached.add(m.getMusicName());
		}
		assertEquals(items(main, 0).subList(1, items(main, 0).size()), cached);
	}

	@Test
	public void anImageLoadedOnceIsServedFromTheCacheInMemoryAndAfterARestartFromDisk() throws Exception {
		ApiStubServer server = TestApp.server();
		diskCacheOpened();
		assertNotNull(loadImage());
		assertEquals(1, imageRequests(server));

		final Bitmap[] again = new Bitmap[1];
		VolleyQueue.getImageLoader().get(IMAGE, listener(again));
		assertNotNull("answered at once from memory", again[0]);

		// the app starts again: an empty memory cache over the same cache directory
		VolleyQueue.init(RuntimeEnvironment.getApplication());
		diskCacheOpened();
		VolleyQueue.getImageLoader().get(IMAGE, listener(again));
		assertNotNull("answered at once from disk", again[0]);
		assertEquals(1, imageRequests(server));
	}

	@Test
	public void theMemoryCacheKeepsToItsByteBudgetAndDiskServesWhatItDropped() throws Exception {
		diskCacheOpened();
		Bitmap small = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		VolleyQueue.mBitMapCache.putBitmap("small", small);
		assertSame(small, VolleyQueue.mBitMapCache.getBitmap("small"));

		// VolleyQueue gives the cache an eighth of the memory class, in bytes
		int memClass = ((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int side = (int) Math.sqrt(1024 * 1024 * memClass / 8 / 4 / 2) + 1;
		VolleyQueue.mBitMapCache.putBitmap("big1", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
		VolleyQueue.mBitMapCache.putBitmap("big2", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));

		Bitmap fromDisk = VolleyQueue.mBitMapCache.getBitmap("small");
		assertNotSame(small, fromDisk);
		assertEquals(8, fromDisk.getWidth());
	}

	// --- set-up shared by the tests

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A new process starts with the pages' static snapshots as their classes declare them. */
	private static void newProcess() throws IllegalAccessException {
		for (Class<?> c : new Class<?>[] { RecommendFragment.class, TopListFragment.class, FeedFragment.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("Snap")) {
					f.setAccessible(true);
					f.set(null, "");
				}
			}
		}
	}

	private static Fragment musicPage(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		return ((MusicPagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** The items of the Recommend (0), charts (1) and Feed (4) pages, as their lists hold them. */
	private static List<String> items(MainActivity main, int page) {
		int id = page == 4 ? R.id.feed_listview : R.id.recommend_listview;
		ListAdapter adapter = ((ListView) musicPage(main, page).getView().findViewById(id)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String d = describe(adapter.getItem(i));
			if (d != null) {
				out.add(d);
			}
		}
		return out;
	}

	private static List<List<String>> pageItems(MainActivity main) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int page : new int[] { 0, 1, 4 }) {
			out.add(items(main, page));
		}
		return out;
	}

	private static boolean pagesLoaded(MainActivity main) {
		List<List<String>> items = pageItems(main);
		return !items.get(0).contains("未知音乐") && !items.get(0).get(0).contains("艺术家")
				&& items.get(1).get(0).contains("http") && !items.get(2).isEmpty();
	}

	private static String describe(Object o) {
		if (o instanceof Recommend) {
			Recommend r = (Recommend) o;
			if (r.mMusicianList != null) {
				List<String> names = new ArrayList<String>();
				for (Musician m : r.mMusicianList) {
					names.add(m.mUserName);
				}
				return names.toString();
			}
			return r.mMusic == null ? null : r.mMusic.getMusicName();
		}
		if (o instanceof TopList) {
			return ((TopList) o).mTitle + " " + ((TopList) o).mPicUrl;
		}
		if (o instanceof Feed) {
			return ((Feed) o).feed_name + " " + ((Feed) o).feed_time;
		}
		if (o instanceof Music) {
			return ((Music) o).getMusicName();
		}
		if (o instanceof Musician) {
			return ((Musician) o).mUserName;
		}
		return null;
	}

	private static void logIn() {
		LoginActivity login = TestApp.launch(LoginActivity.class, null).get();
		((EditText) login.findViewById(R.id.login_username)).setText("tester");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(TestApp.waitFor(() -> User.isLogin()));
	}

	/** Sends one of the app's requests and waits for its answer. */
	private static void send(final RequestEntity entity) {
		final boolean[] answered = new boolean[1];
		VolleyQueue.getRequestQueue().add(new StringRequest(entity.mMethod, entity.mUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						answered[0] = true;
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() {
				return entity.mParams;
			}
		});
		assertTrue(TestApp.waitFor(() -> answered[0]));
	}

	/** Taps a row of the Mine tab and returns the page it pushed. */
	private static View open(MainActivity main, int row) {
		main.findViewById(row).performClick();
		TestApp.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentStack).getView();
	}

	private static void leave(View page) {
		page.findViewById(R.id.titlebar_back).performClick();
		TestApp.idle();
	}

	/** Waits until the disk caches opened so far are open (they open in order on AsyncTask's serial executor). */
	private static void diskCacheOpened() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static Bitmap loadImage() {
		final Bitmap[] got = new Bitmap[1];
		VolleyQueue.getImageLoader().get(IMAGE, listener(got));
		// ImageLoader hands answers over after a short delay, so the main looper's clock must move on
		assertTrue(TestApp.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return got[0] != null;
		}));
		return got[0];
	}

	private static ImageLoader.ImageListener listener(final Bitmap[] into) {
		into[0] = null;
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				if (container.getBitmap() != null) {
					into[0] = container.getBitmap();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private static int imageRequests(ApiStubServer server) {
		int n = 0;
		for (Map<String, String> r : server.requests()) {
			if (IMAGE.endsWith(r.get("path"))) {
				n++;
			}
		}
		return n;
	}
}
