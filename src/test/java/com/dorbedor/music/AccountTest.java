/*
 * Robolectric tests that drive account flows through real screens against a local API server from
 * TestApp, which records each request. Each test starts MainActivity. The helpers open the
 * activity a click started, fill fields, click buttons and poll with TestApp.waitFor for the
 * asynchronous reply. The asserts check toasts, the labels on the Mine and More tabs, the login
 * state and the parameters the server received.
 */
package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.RegisterActivity;
import com.dorbedor.music.dialog.ForgetPassDialog;
import com.dorbedor.music.dialog.SignOutDialog;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.ApiStubServer;

/**
 * Log in, register (name and password, Weibo/QQ), log out, from the Mine and More tabs against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Used to read back the requests the app sent to a path, each as a map of its parameters.
	 */
	private ApiStubServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		server = TestApp.server();
		// TestApp.launch returns a controller whose pause, resume and destroy the tests drive
		// directly.
		main = TestApp.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@After
	public void tearDown() {
		// Takes the main activity through its ending lifecycle so its fragments and loaders are
		// torn down before the next test.
		main.pause().stop().destroy();
	}

	@Test
	public void newAccountRegistersLogsOutAndLogsBackIn() {
		// Mine tab: the name line opens login, login's link opens sign-up
		LoginActivity login = open(LoginActivity.class, clickOnMain(R.id.fragment_mine_header_username));
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		type(register, R.id.register_username, "newbie");
		type(register, R.id.register_password, "pw1");
		type(register, R.id.register_password_confirm, "pw1");
		register.findViewById(R.id.register_btn).performClick();
		// Registration replies asynchronously; waitFor returns whether the screen finished while
		// it polled.
		assertTrue(TestApp.waitFor(() -> register.isFinishing()));
		assertEquals("注册成功", lastToast());
		// clickOnMain paused the main activity when login opened, so it is resumed before its
		// labels are read.
		main.resume();
		assertEquals("newbie", text(R.id.fragment_mine_header_username));
		// Kept so the logout request can be checked to carry the session of the user who
		// registered.
		String sid = DorbedorApplication.SID;

		// More tab: log out through the confirmation dialog
		clickOnMain(R.id.preference_btn_login_status);
		// Lets the dialog fragment's transaction run before the dialog is looked up.
		TestApp.idle();
		fragment(main.get(), SignOutDialog.class).getView().findViewById(R.id.dialog_base_right_btn).performClick();
		assertTrue(TestApp.waitFor(() -> "登录".equals(text(R.id.preference_btn_login_status))));
		assertFalse(User.isLogin());
		List<Map<String, String>> logout = server.requests("logout/");
		// Only the newest logout request matters; its sid must be the one set at registration.
		assertEquals(sid, logout.get(logout.size() - 1).get("sid"));
		// nothing of the ended session is kept for the next start
		assertEquals("", SharedPreferenceUtil.getString("sid", ""));
		main.pause().resume();
		assertEquals("点击这里登录", text(R.id.fragment_mine_header_username));

		// and back in with the same name and password, over TLS
		login("newbie", "pw1");
		main.resume();
		List<Map<String, String>> logins = server.requests("login");
		assertEquals("https", logins.get(logins.size() - 1).get("scheme"));
		assertEquals("newbie", text(R.id.fragment_mine_header_username));
		assertEquals("注销", text(R.id.preference_btn_login_status));
	}

	@Test
	public void loginTellsEmptyFieldsAndAWrongPassword() {
		LoginActivity login = open(LoginActivity.class, clickOnMain(R.id.fragment_mine_header_username));
		type(login, R.id.login_username, "tester");
		login.findViewById(R.id.login_btn).performClick();
		// With an empty password the app refuses before sending anything, so the server has no
		// login request.
		assertEquals("用户名和密码不能为空", lastToast());
		assertTrue(server.requests("login").isEmpty());

		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The server's refusal appears as the error-code toast, and the login screen stays open.
		assertTrue(TestApp.waitFor(() -> "请求失败(错误码:10002)".equals(lastToast())));
		assertFalse(login.isFinishing());
		assertFalse(User.isLogin());
	}

	@Test
	public void signUpRefusesUnequalPasswordsAndATakenName() {
		// Built directly rather than through login, since only the form's checks matter here.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_username, "Tester");
		type(register, R.id.register_password, "abc");
		type(register, R.id.register_password_confirm, "abd");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("密码不一致", lastToast());
		// Mismatched passwords stop the flow before the name check is ever sent.
		assertTrue(server.requests("check_username").isEmpty());

		type(register, R.id.register_password_confirm, "abc");
		register.findViewById(R.id.register_btn).performClick();
		// The name is already taken on the server, so the check fails and registration is never
		// requested.
		assertTrue(TestApp.waitFor(() -> "用户名已存在".equals(lastToast())));
		assertTrue(server.requests("register").isEmpty());
		assertFalse(User.isLogin());
	}

	@Test
	public void weiboAndQqSignInThroughUmeng() {
		// The finally block clears the test account so later tests start with none.
		try {
			// no account on the platform: the sign-in is cancelled and nothing is sent
			RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			register.findViewById(R.id.register_open_weibo).performClick();
			TestApp.idle();
			assertTrue(server.requests("register_open").isEmpty());
			assertFalse(register.isFinishing());

			// The arguments are id, token, name and expiry, which the asserts below expect to be
			// forwarded unchanged.
			UMSocialService.setTestAccount("wb-42", "token-wb", "Drizzle", "7776000");
			register.findViewById(R.id.register_open_weibo).performClick();
			assertTrue(TestApp.waitFor(() -> register.isFinishing()));
			Map<String, String> sent = server.requests("register_open").get(0);
			assertEquals("weibo", sent.get("login_from"));
			assertEquals("wb-42", sent.get("openID"));
			assertEquals("token-wb", sent.get("accessToken"));
			assertEquals("7776000", sent.get("expireTime"));
			assertEquals("Drizzle", User.getCurrentUser().getUserName());

			// Logs out on the device only, so the second sign-in starts without a user.
			User.localLogout();
			UMSocialService.setTestAccount("qq-7", "token-qq", "Mist", "7776000");
			RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			again.findViewById(R.id.register_open_qq_connect).performClick();
			assertTrue(TestApp.waitFor(() -> again.isFinishing()));
			// Index 1 is the QQ request, the second register_open call in this test.
			sent = server.requests("register_open").get(1);
			assertEquals("tencent", sent.get("login_from"));
			assertEquals("qq-7", sent.get("openID"));
			// back on the main screen, the Mine tab shows the new account
			main.pause().resume();
			assertEquals("Mist", text(R.id.fragment_mine_header_username));
		} finally {
			UMSocialService.setTestAccount(null, null, null, null);
		}
	}

	@Test
	public void forgottenPasswordDialogClosesOnItsButton() {
		LoginActivity login = open(LoginActivity.class, clickOnMain(R.id.fragment_mine_header_username));
		login.findViewById(R.id.login_forget_pass).performClick();
		TestApp.idle();
		ForgetPassDialog dialog = fragment(login, ForgetPassDialog.class);
		assertEquals("忘记密码", ((TextView) dialog.getView().findViewById(R.id.dialog_base_title)).getText().toString());
		// Only one button is visible in this dialog.
		assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_base_left_btn).getVisibility());
		// the button ForgetPassDialog leaves unwired closes it (BaseDailog)
		dialog.getView().findViewById(R.id.dialog_base_right_btn).performClick();
		TestApp.idle();
		// isAdded being false shows the dialog fragment was removed.
		assertFalse(dialog.isAdded());
	}

	// ---- helpers

	/** Logs in through the Mine tab's login screen. */
	private void login(String name, String password) {
		signIn(open(LoginActivity.class, clickOnMain(R.id.fragment_mine_header_username)), name, password);
	}

	/** Logs in on the login screen and waits until it closes. */
	static void signIn(LoginActivity login, String name, String password) {
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(TestApp.waitFor(() -> login.isFinishing()));
	}

	/** Clicks a view of the main screen; returns the intent it started, if any. */
	private Intent clickOnMain(int id) {
		main.get().findViewById(id).performClick();
		// Reads the intent the click started; when there is one, the main activity is paused, as
		// if the new screen covered it.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		if (started != null) {
			main.pause();
		}
		return started;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertNotNull(intent);
		// Checks that the click started the expected screen before building that screen with the
		// same intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}

	static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
		// Returns the first fragment of the given class; if none is found, the test fails.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The text of the last toast (ToastUtil shows its own view). */
	static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Gives null when no toast was shown; otherwise the text in that toast's toast_content
		// view.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}
}
