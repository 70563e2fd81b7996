package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorbedor.music.activity.FirstLaunch;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
}
