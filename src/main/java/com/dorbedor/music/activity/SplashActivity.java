/*
 * Shows the splash layout and starts MainActivity at once. It keeps a static reference to itself
 * so that exit() can finish it later, and exit() clears that reference so a second call does
 * nothing.
 */
package com.dorbedor.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbedor.music.R;

/**
 * 启动页. It starts MainActivity, which closes it through exit() once it is shown.
 */
public class SplashActivity extends Activity {
	private static SplashActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mInstance = this;
		startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * 关闭启动页
	 */
	public static void exit() {
		if (mInstance != null) {
			mInstance.finish();
			mInstance = null;
		}
	}
}
