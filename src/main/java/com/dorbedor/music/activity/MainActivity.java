/*
 * Runs the app's main screen. On creation it opens a first-run screen once, registers four social
 * sign-on handlers, places MainFragment at the root of the fragment container, and starts an
 * update check and analytics. The static mInstance lets other code push and pop pages through
 * addFragment and removeFragment, while mFragmentTag tracks how many pages sit above the root. A
 * back-stack listener resets that count to the real number of entries. At the root, the first back
 * press shows a hint and the second sends the user to the home screen and finishes; the update
 * listener writes its result into application-wide static fields.
 */
package com.dorbedor.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.dialog.ShareBoard;
import com.dorbedor.music.fragment.MainFragment;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 应用主界面
 *
 */
public class MainActivity extends BasePlayerActivity {
	/**
	 * Static so that the static addFragment and removeFragment can reach the live activity; both
	 * do nothing while it is null.
	 */
	private static MainActivity mInstance; // 获取当前实例，供后面添加fragment用

	/**
	 * Number of pages above the root; zero means only the root fragment is showing, which is what
	 * lets onKeyDown treat back as exit. It also numbers tags, so the first pushed page is
	 * "frag_0".
	 */
	private static int mFragmentTag = 0; // 记录加载了多少个Fragment
	/**
	 * Zero means the next back press at the root only shows a hint; any other value makes it leave
	 * the app.
	 */
	private int mBackKeyRepeat = 0; // 第一次点击返回键吐丝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		//判断是否首次启动程序
		boolean isFisrt = SharedPreferenceUtil.getBoolean("is_first_launch",
				true);
		if (isFisrt) {
			startActivity(new Intent(this, FirstLaunch.class));
			// Written right after the intro is started, so the intro shows only once even if the
			// user leaves it early.
			SharedPreferenceUtil.put("is_first_launch", false);
		}

		initUI();
		setSwipeBackEnable(false);
		mInstance = this;
		DorbedorApplication.STATUS_HEIGHT = CommonUtil.getStatusHeight(this);

		// A warning appears only when a connection exists and it is not Wi-Fi; with no connection
		// nothing is shown.
		if (NetUtils.isNetworkAvalible())
			if (!NetUtils.isWifi())
				ToastUtil.longtShowText("当前处于非Wi-Fi状态下");

		// 添加一个友盟的检测更新回调
		UmengUpdateAgent.setUpdateListener(new UpdateListener());
		// 开始检测更新
		UmengUpdateAgent.update(this);

		// Automatic per-activity duration tracking is switched off, so screens report pages
		// themselves as MusicianHomeActivity does with onPageStart/onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	/* 继承自Activity的方法 ************************************************************************************** */
	@Override
	public void onResume() {
		super.onResume();
		// Called here and again in finish, so the splash screen is closed both when this screen
		// appears and when it closes.
		SplashActivity.exit();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the reference only if no newer instance has already replaced it.
		if (mInstance == this)
			mInstance = null;
	}

	/* findview初始化界面 *************************************************************************************** */
	/**
	 * 首次进入该页面时执行的一些初始化操作
	 */
	private void initUI() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(MainActivity.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZonoeSsoHandler = new QZoneSsoHandler(MainActivity.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qZonoeSsoHandler.addToSocialSDK();
		UMWXHandler wxHandler = new UMWXHandler(MainActivity.this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		
		UMWXHandler wxCircleHandler = new UMWXHandler(MainActivity.this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// The root page is added without addToBackStack, so it is never a back-stack entry and a
		// back press cannot pop it.
		tx.add(R.id.fragmentStack, new MainFragment(), "ONE");
		tx.commitAllowingStateLoss();
		// The count follows the back stack, so a page popped by the back key is counted off too.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				mFragmentTag = getSupportFragmentManager().getBackStackEntryCount();
			}
		});
	}
	

	/**
	 * 去除SplashActivity
	 */
	public void finish() {
		SplashActivity.exit();
		super.finish();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
	
		UMSsoHandler ssoHandler = ShareBoard.getSocialService().getConfig().getSsoHandler(requestCode) ;
		// A null handler means the request code belongs to no sign-on flow, so the result passes
		// through untouched.
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// Example: with one page pushed (mFragmentTag 1), back falls through to super and pops
		// that page; auto-repeat events from a held key also fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& mFragmentTag == 0) {
			if (mBackKeyRepeat == 0) {
				mBackKeyRepeat++;
				ToastUtil.shortShowText("再按一次退出应用");
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}

		return rtn;
	}

	/* 常用方法 *********************************************************************************************** */
	/**
	 * 入栈Fragment
	 * 
	 * @param fragment
	 *            需要入栈的Fragment
	 */
	public static void addFragment(Fragment fragment) {
		// Example: with two pages pushed, the new one is tagged "frag_2". The counter rises at
		// once, although the commit runs later; the back-stack listener then sets it to the real
		// entry count.
		if (mInstance != null && fragment != null) {
			final FragmentManager fm = mInstance.getSupportFragmentManager();
			final FragmentTransaction tx = fm.beginTransaction();
			// New pages slide in to the left; when popped, they slide out to the right.
			tx.setCustomAnimations(R.anim.fragment_slide_to_left, 0, 0,
					R.anim.fragment_slide_to_right);
			tx.add(R.id.fragmentStack, fragment, "frag_" + mFragmentTag);
			tx.addToBackStack(null);
			tx.commitAllowingStateLoss();
			mFragmentTag++;
		}
	}

	/**
	 * 出栈当前Fragment
	 * 
	 * @param fragment
	 *            当前Fragment
	 */
	public static void removeFragment(Fragment fragment) {
		if (mInstance != null) {
			final FragmentManager fm = mInstance.getSupportFragmentManager();
			// Pops whatever entry is on top, asynchronously. The counter drops at once and the
			// listener corrects it after the pop completes.
			fm.popBackStack();
			mFragmentTag--;
		}
	}

	class UpdateListener implements UmengUpdateListener {
		/**
		 * 接收更新信息
		 */
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// A null response counts as no update.
			DorbedorApplication.isNeedUpdate = (updateInfo == null) ? false
					: updateInfo.hasUpdate;
			// Statuses 1 to 3 all set serverVersion to localVersion, so the two differ only when
			// status 0 reports a version; any other status leaves serverVersion unchanged.
			switch (updateStatus) {
			case 0: // has update
				DorbedorApplication.serverVersion = updateInfo.version;
				break;
			case 1: // has no update
				DorbedorApplication.serverVersion = DorbedorApplication.localVersion;
				break;
			case 2: // none wifi
				DorbedorApplication.serverVersion = DorbedorApplication.localVersion;
				break;
			case 3: // time out
				DorbedorApplication.serverVersion = DorbedorApplication.localVersion;
				break;
			}
		}
	}
}
