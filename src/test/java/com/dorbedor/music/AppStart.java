package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the host's part of a phone start. Starts the server stand-in,
 * launches the manifest's launcher activity, lets the app run to the main screen, prints the texts
 * the screen shows and writes target/main-screen.png. Not named like a test, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started first, so any request the activities send while being set up finds a server to
		// answer it.
		TestApp.server();
		Application app = RuntimeEnvironment.getApplication();

		// What a launcher sends: MAIN/LAUNCHER, resolved to the app's activity from the manifest.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one MAIN/LAUNCHER entry is required; the name read below is always that of the
		// first match.
		assertEquals("launcher activities in the manifest", 1, found.size());
		String launcherName = found.get(0).activityInfo.name;
		// The explicit component makes the intent match what a launcher delivers after resolving
		// it.
		launcher.setComponent(new ComponentName(app, launcherName));
		// setup() takes the activity through creation to resumed and visible, the point by which
		// it has started the next screen.
		Activity first = Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), launcher)
				.setup().get();

		// The screen the launcher activity starts, with the services it binds.
		Intent next = Shadows.shadowOf(first).getNextStartedActivity();
		String mainName = next.getComponent().getClassName();
		// Robolectric only records startActivity calls, so the main screen is built here from the
		// recorded intent.
		Activity main = TestApp.launch(Class.forName(mainName).asSubclass(Activity.class), next).get();
		System.out.println("started: " + launcherName + " -> " + mainName);
		// A screen the main screen starts at launch is only reported, never built, so the main
		// screen stays the one read and drawn.
		Intent above = Shadows.shadowOf(main).getNextStartedActivity();
		if (above != null) {
			System.out.println("  which started " + above.getComponent().getClassName() + " above it (shown at the first start)");
		}

		// The Recommend page has loaded when its placeholder rows ("未知音乐" by "艺术家") are gone;
		// then a moment more for the pictures.
		boolean loaded = false;
		// At most 500 rounds of 20 ms, about ten seconds of both wall and looper time; if the
		// placeholders never clear, loaded stays false and the final assertion reports it.
		for (int i = 0; i < 500 && !loaded; i++) {
			run(20);
			List<String> texts = shownTexts(main);
			loaded = !texts.contains("未知音乐") && !texts.contains("艺术家");
		}
		// About one more second in every case, so delayed image replies can land before the screen
		// is drawn.
		for (int i = 0; i < 50; i++) {
			run(20);
		}

		System.out.println("---- main screen texts ----");
		for (String text : shownTexts(main)) {
			System.out.println(text);
		}
		System.out.println("---------------------------");

		View decor = main.getWindow().getDecorView();
		// The decor view is laid out by now, so its size gives the bitmap's: at 360dp by 800dp and
		// xhdpi (2x) that is at most 720 by 1600 pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		// The parent of the absolute path is created, so the write works even before the target
		// directory exists; the path is relative to the working directory.
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());

		// Checked last, so the texts and screenshot are written even when loading failed.
		assertTrue("the Recommend page did not load from the server stand-in", loaded);
	}

	/** Lets ms pass, on the main looper's clock too (its delayed posts, e.g. Volley's image replies). */
	private static void run(long ms) throws InterruptedException {
		// The sleep gives other threads time to post their results; the looper idle then runs
		// those posts and any task whose delay falls within the same ms.
		Thread.sleep(ms);
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Every TextView's text that is on screen, in the order of the view tree. */
	private static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// getGlobalVisibleRect is false for views wholly clipped or off screen, so such views and
		// all their children are skipped.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			// Trimmed, and empty results dropped, so blank labels add no entries.
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
