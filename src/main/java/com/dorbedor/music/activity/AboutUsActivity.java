/*
 * Shows the about screen: the title, the installed version taken from
 * DorbedorApplication.localVersion, and a WeChat entry that opens a dialog through DialogProxy.
 * startWeiXin is static and uses only the application context, so it can be called without this
 * activity.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.util.ToastUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于我们: the installed version and the WeChat account entry.
 */
public class AboutUsActivity extends SwipeBackActivity {
	private Button mBtn_back;
	private TextView mTv_title, mTv_version, mTv_weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText("关于我们");
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		mBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		mTv_version = (TextView) findViewById(R.id.about_version);
		// If the version lookup failed at start, localVersion is empty and only the label is
		// shown.
		mTv_version.setText("当前版本 " + DorbedorApplication.localVersion);
		mTv_weixin = (TextView) findViewById(R.id.about_weixin);
		mTv_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogProxy.showDialog(DialogProxy.CALL_WEIXIN_DIALOG, getSupportFragmentManager());
			}
		});
	}

	/**
	 * 启动微信, if it is installed.
	 */
	public static void startWeiXin() {
		Context context = DorbedorApplication.getContext();
		// This returns null when no launchable app with that package is installed, and the else
		// branch reports that with a toast.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (intent != null) {
			// The flag is needed because the context here is the application context, not an
			// Activity; starting an activity from it without a new task fails.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			ToastUtil.shortShowText("未安装微信");
		}
	}
}
