/*
 * Logs the user in. The login button checks that both fields are non-empty and restarts an
 * HttpLoader with the login request, and onLoadFinished parses the reply as a User. A successful
 * reply is stored through User.localLogin and the activity finishes with RESULT_OK for its caller
 * to read; error codes go to CommonUtil.processErrorCode. The register link replaces this screen
 * with RegisterActivity, and every finish plays the custom slide-out animation.
 */
package com.dorbedor.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.ToastUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 登录. The reply is handled as RegisterActivity handles its own: on success it becomes the local
 * login and the screen closes with RESULT_OK.
 */
public class LoginActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String>, View.OnClickListener {
	private EditText mEdit_userName, mEdit_password;
	private Button mBtn_back, mBtn_login;
	private TextView mTv_register, mTv_forgetPass, mTv_title;

	/**
	 * This is used as the loader id. Because there is only one id, a new login tap replaces any
	 * login request still pending.
	 */
	private final int REQUESTCODE_LOGIN = 0;

	private void initView() {
		mEdit_userName = (EditText) findViewById(R.id.login_username);
		mEdit_password = (EditText) findViewById(R.id.login_password);
		mBtn_login = (Button) findViewById(R.id.login_btn);
		mBtn_login.setOnClickListener(this);
		mTv_register = (TextView) findViewById(R.id.login_register);
		mTv_register.setOnClickListener(this);
		mTv_forgetPass = (TextView) findViewById(R.id.login_forget_pass);
		mTv_forgetPass.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// setTitle looks up the title view on first use, because initView does not set mTv_title.
		setTitle("登录看见账号");
		setBackButton();
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three views, and the clicked view is told apart by identity.
		if (v == mBtn_login) {
			String name = mEdit_userName.getText().toString();
			String pass = mEdit_password.getText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
				ToastUtil.shortShowText("用户名和密码不能为空");
			} else {
				Bundle b = new Bundle();
				b.putSerializable("param_request", ApiRequestManager.getLoginRequest(name, pass));
				getSupportLoaderManager().restartLoader(REQUESTCODE_LOGIN, b, this);
			}
		} else if (v == mTv_register) {
			startActivity(new Intent(this, RegisterActivity.class));
			// This screen is finished, so pressing back on the register screen does not return
			// here.
			finish();
		} else if (v == mTv_forgetPass) {
			DialogProxy.showDialog(DialogProxy.FORGET_PASS_DIALOG, getSupportFragmentManager());
		}
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A null reply is a network error, which HttpLoader has already told the user about.
		if (data != null) {
			User user = User.getUserFromJson(data);
			if (user != null && user.isOKCode()) {
				// The raw reply string, not the parsed User, is what gets stored.
				User.localLogin(data);
				ToastUtil.shortShowText("登录成功");
				setResult(RESULT_OK);
				finish();
			} else if (user != null) {
				CommonUtil.processErrorCode(user.mErrorCode);
			} else {
				ToastUtil.shortShowText("登录失败");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}

	/**
	 * 设置标题栏标题
	 */
	protected void setTitle(String title) {
		if (mTv_title == null)
			mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText(title);
	}

	public void setBackButton() {
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		// The layout may have no back button, in which case no listener is wired.
		if (mBtn_back != null) {
			mBtn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void finish() {
		// Every exit goes through here, including the back button, a successful login, the
		// register link and the back key's default finish, so all of them play the same animation.
		super.finish();
		overridePendingTransition(R.anim.anim_activity_float, R.anim.anim_activity_right_slide);
	}
}
