/*
 * Exercises the More tab of MainActivity: download settings and their persistence, clearing the
 * music cache, the update check, feedback with its reply tip, the About page's copy-and-launch
 * action, and the rate link. Every test calls openMore first, which starts the stub server and
 * main and taps the More tab. tap and answer idle the main looper after each click, so dialogs and
 * posted updates settle before the asserts. follow reads the activity an action started and builds
 * it, and lastToast reads the text of the custom toast layout.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbedor.music.activity.AboutUsActivity;
import com.dorbedor.music.activity.FeedbackActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.dialog.CallWeiXinDialog;
import com.dorbedor.music.dialog.ClearBufferDialog;
import com.dorbedor.music.util.SDCardUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.ApiStubServer;

/** The More tab: settings, cache, update, feedback, about and rate. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Set by openMore, so null until a test calls it.
	 */
	private ApiStubServer server;
	private MainActivity main;

	/** Starts the app at its main screen and taps the More tab. */
	private void openMore() {
		server = TestApp.server();
		// The main screen is launched here with a null intent.
		main = TestApp.launch(MainActivity.class, null).get();
		tap(main, R.id.more);
	}

	private static void tap(FragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted, such as showing a dialog or
		// updating a label.
		TestApp.idle();
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String lastToast() {
		// Reads toast_content from the latest toast's own view; if no toast was shown this throws
		// NullPointerException.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** Taps a button (left or right) of the shown dialog of the given class. */
	private static void answer(FragmentActivity activity, Class<? extends DialogFragment> cls, int button) {
		// The first fragment of the class wins; it must already have a view, so the dialog must
		// have been shown and the looper idled.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				f.getView().findViewById(button).performClick();
				TestApp.idle();
				return;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The next activity the given one started, created and resumed. */
	private static <T extends FragmentActivity> T follow(FragmentActivity from, Class<T> cls) {
		// Takes the next recorded start, so each call consumes one intent; if another activity was
		// started, the class check fails before anything is built.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void settingsChangeConfigAndAreReadAtTheNextStart() {
		openMore();
		CheckBox wifiOnly = (CheckBox) main.findViewById(R.id.preference_btn_only_use_net_on_wifi);
		CheckBox withPlay = (CheckBox) main.findViewById(R.id.preference_btn_download_with_play);
		assertFalse(wifiOnly.isChecked());
		assertTrue(withPlay.isChecked());
		wifiOnly.performClick();
		withPlay.performClick();
		// The checkbox clicks write the Config statics at once.
		assertTrue(Config.IS_DOWNLOAD_ONLY_ON_WIFI);
		assertFalse(Config.IS_DOWNLOAD_WITH_PLAY);

		// The statics are set back to their defaults, then Application.onCreate runs again;
		// reading back the changed values shows they were stored, not just held in memory.
		Config.IS_DOWNLOAD_ONLY_ON_WIFI = false;
		Config.IS_DOWNLOAD_WITH_PLAY = true;
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(Config.IS_DOWNLOAD_ONLY_ON_WIFI);
		assertFalse(Config.IS_DOWNLOAD_WITH_PLAY);
	}

	@Test
	public void clearCacheEmptiesTheMusicFolderAndShowsTheNewSize() throws Exception {
		// External storage must report as mounted before the download directory is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File song = new File(SDCardUtil.getMusicDownLoadDir(), "song.mp3");
		FileOutputStream out = new FileOutputStream(song);
		// 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals as 1.50KB.
		out.write(new byte[1536]);
		out.close();
		openMore();
		assertEquals("1.50KB", text(main, R.id.preference_txt_space_size));

		tap(main, R.id.preference_layout_clear_cache);
		// The left button cancels, so the file is kept.
		answer(main, ClearBufferDialog.class, R.id.dialog_base_left_btn);
		assertTrue(song.exists());
		tap(main, R.id.preference_layout_clear_cache);
		// The right button clears the folder, and the shown size drops to 0B.
		answer(main, ClearBufferDialog.class, R.id.dialog_base_right_btn);
		assertFalse(song.exists());
		assertEquals("0B", text(main, R.id.preference_txt_space_size));
	}

	@Test
	public void versionShowsAndCheckUpdateAsksTheUpdateAgent() {
		openMore();
		assertEquals("当前版本 1.0", text(main, R.id.preference_version_name));
		tap(main, R.id.preference_layout_check_version);
		// With isNeedUpdate false, the check tap only shows this toast.
		assertEquals("当前已经是最新版本", lastToast());

		// Had the start's check found an update, the tap checks again; the agent answers no update.
		DorbedorApplication.isNeedUpdate = true;
		tap(main, R.id.preference_layout_check_version);
		assertFalse(DorbedorApplication.isNeedUpdate);
	}

	@Test
	public void feedbackIsSentWithTheFeedbackRequestButNotWhenEmpty() {
		openMore();
		tap(main, R.id.preference_layout_feedback);
		final FeedbackActivity feedback = follow(main, FeedbackActivity.class);

		// Sending with empty content only shows the toast; the single request counted below proves
		// nothing went out for it.
		tap(feedback, R.id.feedback_send);
		assertEquals("反馈内容不能为空", lastToast());

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("more songs please");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText("qq 10001");
		tap(feedback, R.id.feedback_send);
		// The screen finishes once the send completes, after which the request is on the server.
		assertTrue(TestApp.waitFor(() -> feedback.isFinishing()));
		List<Map<String, String>> sent = server.requests("feedback");
		assertEquals(1, sent.size());
		// The content goes out as option and the contact as connect.
		assertEquals("more songs please", sent.get(0).get("option"));
		assertEquals("qq 10001", sent.get(0).get("connect"));
	}

	@Test
	public void aNewFeedbackReplyShowsTheTipUntilFeedbackIsOpened() {
		// The reply is added before main starts, so the tip is computed at start-up.
		new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation().addDevReply("thanks");
		openMore();
		assertEquals(View.VISIBLE, main.findViewById(R.id.feed_back_tip).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_tab_tip).getVisibility());

		tap(main, R.id.preference_layout_feedback);
		assertEquals(View.GONE, main.findViewById(R.id.feed_back_tip).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.more_tab_tip).getVisibility());
		// Opening feedback stores a last-seen time, which later start-ups compare against reply
		// times.
		assertTrue(SharedPreferenceUtil.getLong("last_update_feedback_timestamp", 0L) > 0);
	}

	@Test
	public void aReplyOlderThanTheLastSeenShowsNoTip() {
		// A last-seen time one hour (3600000 ms) ahead makes a reply added now older than it.
		SharedPreferenceUtil.put("last_update_feedback_timestamp", System.currentTimeMillis() + 3600000L);
		new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation().addDevReply("thanks");
		openMore();
		assertEquals(View.GONE, main.findViewById(R.id.feed_back_tip).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.more_tab_tip).getVisibility());
	}

	@Test
	public void aboutCopiesTheWeChatNameAndStartsWeChat() {
		openMore();
		tap(main, R.id.preference_layout_about_us);
		AboutUsActivity about = follow(main, AboutUsActivity.class);
		assertEquals("当前版本 1.0", text(about, R.id.about_version));
		tap(about, R.id.about_weixin);
		answer(about, CallWeiXinDialog.class, R.id.dialog_base_right_btn);
		// With no launchable activity for the target package, the confirm only shows this toast.
		assertEquals("未安装微信", lastToast());

		ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the component with a MAIN/LAUNCHER filter lets the package manager resolve a
		// launch intent for that package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weixin);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weixin, launcher);
		tap(about, R.id.about_weixin);
		answer(about, CallWeiXinDialog.class, R.id.dialog_base_right_btn);
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		// The confirm copies this text to the clipboard before launching.
		assertEquals("看见音乐", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The launch is read from the application's shadow, where this start was recorded.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(weixin, started.getComponent());
	}

	@Test
	public void rateOpensTheMarketPage() {
		openMore();
		tap(main, R.id.preference_layout_grade);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating page is a VIEW intent on a market: URI naming the app's package.
		assertEquals("market://details?id=com.dorbedor.music", market.getDataString());
	}
}
