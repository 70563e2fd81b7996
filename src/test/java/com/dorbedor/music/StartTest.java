package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.activity.FirstLaunch;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.SplashActivity;
import com.dorbedor.music.fragment.RankFragment;
import com.dorbedor.music.fragment.TopListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensMainScreenWithItsTabs() {
		TestApp.server();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = TestApp.launch(MainActivity.class, next).get();
		assertNotNull(main.findViewById(R.id.realtabcontent));
		assertEquals("音乐", text(main, R.id.music_tab_text));
		assertEquals("我的", text(main, R.id.mine_tab_text));
		assertEquals("更多", text(main, R.id.more_tab_text));
		// The main screen closes the splash once it shows.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchShowsOnlyAtTheFirstStart() {
		TestApp.server();
		MainActivity main = TestApp.launch(MainActivity.class, null).get();
		Intent welcome = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(FirstLaunch.class.getName(), welcome.getComponent().getClassName());
		FirstLaunch first = Robolectric.buildActivity(FirstLaunch.class, welcome).setup().get();
		first.findViewById(R.id.first_launch_start).performClick();
		assertTrue(first.isFinishing());

		main = TestApp.launch(MainActivity.class, null).get();
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backKeyClosesAPageThenTheMainScreenWarnsBeforeLeaving() {
		MainActivity main = BrowseTest.main();
		ListView charts = (ListView) BrowseTest.page(main, 1, TopListFragment.class).getView();
		BrowseTest.waitForTexts(charts, "24小时热门榜");
		Shadows.shadowOf(charts).performItemClick(1);
		BrowseTest.waitForFragment(main, RankFragment.class);

		back(main);
		assertNull(BrowseTest.find(main.getSupportFragmentManager(), RankFragment.class));
		ShadowToast.reset();
		back(main);
		assertTrue(BrowseTest.toast().contains("再按一次退出应用"));
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.idle();
	}
}
