/*
 * Registers an account either with a username and password or through a QQ or Weibo authorization.
 * The password path chains two loader requests: a username check under id 0, which on code 20000
 * starts the register request under id 1. The social path authorizes, fetches the platform
 * profile, then sends an open-register request under the same id 1. Both paths therefore end in
 * one result branch, which stores the login and closes the screen. The social fields are written
 * by the auth callbacks and read when that request is built, and onActivityResult forwards SSO
 * results so authorization can finish.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.MainFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String>, View.OnClickListener{
	private EditText mEdit_userName,mEdit_password,mEdit_passwordConfirm;
	private View mPeopleLine,mPasswordLine,mPassworConfirmdLine;
	private Button mBtn_back,mBtn_register,mBtn_weibo,mBtn_qqConnect;
	private TextView mTv_login,mTv_title;
	
	/**
	 * Loader ids double as step markers; onLoadFinished tells the username check (0) from
	 * registration (1) by loader.getId().
	 */
	private final int REQUESTCODE_CHECKUSERNAME = 0;
	private final int REQUESTCODE_REGISTER = 1;
	
	/**
	 * Filled by AuthListener from the authorization bundle and the profile map; they stay empty
	 * until an authorization round completes.
	 */
	private String login_from = "",openId = "", accessToken = "",expireTime = "" ,username = "";
	
	private void initView(){
		mEdit_userName = (EditText)findViewById(R.id.register_username);
		mEdit_password = (EditText)findViewById(R.id.register_password);
		mEdit_passwordConfirm = (EditText)findViewById(R.id.register_password_confirm);
		mPeopleLine = findViewById(R.id.people_line);
		mPasswordLine = findViewById(R.id.password_line);
		mPassworConfirmdLine = findViewById(R.id.confirm_password_line);
		mBtn_register = (Button)findViewById(R.id.register_btn);
		mBtn_register.setOnClickListener(this);
		mTv_login = (TextView)findViewById(R.id.login_now);
		mTv_login.setOnClickListener(this);
		mBtn_weibo = (Button) findViewById(R.id.register_open_weibo);
		mBtn_weibo.setOnClickListener(this);
		
		mBtn_qqConnect = (Button) findViewById(R.id.register_open_qq_connect);
		mBtn_qqConnect.setOnClickListener(this);
		
		
		// Each underline is visible only while its own field has focus.
		mEdit_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPeopleLine.setVisibility(View.VISIBLE);
				}else{
					mPeopleLine.setVisibility(View.GONE);
				}
			}
		});
		
		mEdit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
	             if(hasFocus){
	            	 mPasswordLine.setVisibility(View.VISIBLE);
	             }else{
	            	 mPasswordLine.setVisibility(View.GONE);
	             }
			}
		});
		
		mEdit_passwordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
	             if(hasFocus){
	            	 mPassworConfirmdLine.setVisibility(View.VISIBLE);
	             }else{
	            	 mPassworConfirmdLine.setVisibility(View.GONE);
	             }	
			}
		});
		// Only the two password underlines are hidden up front; the username underline keeps its
		// layout visibility until its first focus change.
		mPasswordLine.setVisibility(View.GONE);
		mPassworConfirmdLine.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setTitle("注册看见账号");
		setBackButton();
		
		// Registers the QQ SSO handler with the social SDK; this has to be done before
		// doOauthVerify is called for QQ.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(RegisterActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == mBtn_register){
			String pass = mEdit_password.getText().toString();
			String rePass = mEdit_passwordConfirm.getText().toString();
			// Both fields must be non-empty and equal: "abc"/"abc" passes, while ""/"" or
			// "abc"/"abd" show the toast. The username itself is not checked locally, so an empty
			// one is sent to the server.
			if(!TextUtils.isEmpty(rePass) && !TextUtils.isEmpty(pass) && pass.equals(rePass)){
				Bundle b = new Bundle();
				b.putSerializable("param_request", ApiRequestManager.getCheckUserNameRequest(mEdit_userName.getText().toString()));
				// Restarting under id 0 replaces any pending check, so each tap sends a fresh
				// request.
				getSupportLoaderManager().restartLoader(REQUESTCODE_CHECKUSERNAME, b, this);
			}else{
				ToastUtil.shortShowText("密码不一致");
			}
		}else if(v == mTv_login){
			startActivity(new Intent(this,LoginActivity.class));
		}else if(v == mBtn_weibo){
			mController.doOauthVerify(this, SHARE_MEDIA.SINA,new AuthListener());
		}else if(v == mBtn_qqConnect){
			mController.doOauthVerify(this, SHARE_MEDIA.QQ,new AuthListener());
		}else if(v == mEdit_password){
			mEdit_password.setCursorVisible(true);
		}else if(v == mEdit_passwordConfirm){
			mEdit_passwordConfirm.setCursorVisible(true);
		}else if(v == mEdit_userName){
			mEdit_userName.setCursorVisible(true);
		}
		
		if(v != mEdit_password && v != mEdit_userName && v!= mEdit_passwordConfirm){
			hideInput();
		}
	}
	
	private void hideInput(){
		mEdit_userName.clearFocus();
		mEdit_password.clearFocus();
		mEdit_passwordConfirm.clearFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit_userName.getWindowToken() , 0);
		imm.hideSoftInputFromWindow(mEdit_password.getWindowToken() , 0);
		imm.hideSoftInputFromWindow(mEdit_passwordConfirm.getWindowToken() , 0);
	}
	
	
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}
	
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		if(loader.getId() == REQUESTCODE_CHECKUSERNAME){
			if(data != null && loader.getId() == REQUESTCODE_CHECKUSERNAME){
				BaseCode checkUserNameCode = BaseCode.getCommonCodeFromString(data);
				// 10010 shows the name-taken toast and 20000 continues to registration; any other
				// code ends the flow with no message.
				if(checkUserNameCode.mErrorCode == 10010){
					ToastUtil.shortShowText("用户名已存在");
				}else if(checkUserNameCode.mErrorCode == 20000){
					Bundle b = new Bundle();
					// Username and password are read from the fields again when the check returns,
					// so edits made while waiting are what get registered.
					b.putSerializable("param_request", ApiRequestManager.getRegisterRequest(mEdit_userName.getText().toString(),mEdit_password.getText().toString()));
					getSupportLoaderManager().restartLoader(REQUESTCODE_REGISTER, b, this);
				}
			}
		}else if(loader.getId() == REQUESTCODE_REGISTER){
			// This branch serves both password and open registration. On success the raw JSON is
			// stored through User.localLogin, main tab 1 is selected and the screen closes.
			User user = User.getUserFromJson(data);
			if(user != null && user.isOKCode()){
				User.localLogin(data);
				ToastUtil.shortShowText("注册成功");
				MainFragment.setCurrentTab(1);
				finish();
			}else{
				ToastUtil.shortShowText("注册失败");
			}
		}
	}
	

	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 微博授权登录时的SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }        
	}
	
	
	/**
	 * 设置标题栏标题
	 * 
	 * @param title
	 */
	protected void setTitle(String title) {
		// The title view is looked up once and cached; onCreate calls this after setContentView,
		// when the view exists.
		if (mTv_title == null)
			mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText(title);
	}
	
	public void setBackButton() {
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		// When the layout has no back button, nothing is wired and no error is raised.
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
		super.finish();  
		// The exit animation is applied on every finish, including the back button and a
		// successful registration.
		overridePendingTransition(R.anim.anim_activity_float, R.anim.anim_activity_right_slide);  
	}

	
	/**
	 * This field initializer runs when the activity is constructed, before onCreate. The same
	 * service handles both authorization and the SSO callback in onActivityResult.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	class AuthListener implements SocializeListeners.UMAuthListener {

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// QQ supplies its id under "openid" and Sina under "uid"; login_from records which
			// platform the open-register request is for.
			expireTime = value.get("expires_in").toString();
			if("QQ" == platform.name()){
				login_from = "tencent";
				openId = value.getString("openid").toString();
			}else if("SINA" == platform.name()){
				login_from = "weibo";
				openId = value.getString("uid").toString();
			}
			
			
			// The flow goes on only when the bundle holds a non-empty "uid"; otherwise the
			// authorization-failed toast is shown.
			if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
				mController.getPlatformInfo(RegisterActivity.this, platform, new SocializeListeners.UMDataListener() {
					
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only status 200 with a profile map goes on; access_token and screen_name
						// are read from it, and any other status is ignored silently.
						if(status == 200 && info != null){
							accessToken = info.get("access_token").toString();
							username = info.get("screen_name").toString();
							
							Bundle args = new Bundle();
							args.putSerializable("param_request", 
									ApiRequestManager.getOpenRegisterRequest(openId,login_from,accessToken,expireTime,username));
							// Id 1 routes the response to the same register branch that the
							// password path uses.
							getSupportLoaderManager().restartLoader(REQUESTCODE_REGISTER, args, RegisterActivity.this);
						}
					}
				});
			}else{
				ToastUtil.shortShowText("授权失败");
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
	}

}
