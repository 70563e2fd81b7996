/*
 * Fills the static fields in a fixed order in onCreate: the context first, then screen metrics,
 * device id, installed version, session id and user settings, and only then the database, the
 * request queues and the player thread. Everything read from the preferences is therefore in place
 * before those three start. Other classes read these public static fields directly, so their
 * values are only meaningful after onCreate has run.
 */
package com.dorbedor.music;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.volley.VolleyQueue;

/**
 * Holds the process-wide state the other parts read statically, and starts the database, the
 * Volley queues and the player's work thread before any screen or service runs.
 */
public class DorbedorApplication extends Application {

	/**
	 * Holds the application context, not an Activity, so keeping it in a static field keeps no
	 * screen alive. It is null until onCreate runs.
	 */
	private static Context mContext;

	/** 屏幕宽高(px)和密度 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_DENSITY;
	/** 状态栏高度(px)，MainActivity 写入 */
	public static int STATUS_HEIGHT = 0;

	/** Session id; "" means no session. */
	public static String SID = "";
	public static String ANDROID_ID = "";

	/** Plain Gson: only BaseCode.mStatus carries @Expose, so exposure is not filtered. */
	public static Gson GSON = new Gson();

	public static String localVersion = "";
	public static String serverVersion = "";
	public static boolean isNeedUpdate = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: NotificationUtil, ToastUtil and SharedPreferenceUtil read it.
		mContext = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_DENSITY = dm.density;

		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id from Settings is stored as an empty string, so readers need no null check.
		ANDROID_ID = androidId == null ? "" : androidId;

		try {
			// A failed lookup only logs, and localVersion keeps its initial empty value, which
			// AboutUsActivity then shows after its label.
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The session id CommonUtil.saveSessionId stored last time.
		SID = SharedPreferenceUtil.getString("sid", "");

		// Settings written by MoreFragment and PlayerMenuDialog. Until the user changes them:
		// cache while playing, play on any network, headset control on, sequential play.
		Config.IS_DOWNLOAD_WITH_PLAY = SharedPreferenceUtil.getBoolean("download_type", true);
		Config.IS_DOWNLOAD_ONLY_ON_WIFI = SharedPreferenceUtil.getBoolean("connect_net_type", false);
		Config.IS_HEAD_SET_CONTROLER = SharedPreferenceUtil.getBoolean("support_head_set", true);
		Config.CURRENT_PLAY_MODE = SharedPreferenceUtil.getInt("play_mode", 0);

		// These start last, after SID and every Config value have been loaded from the
		// preferences.
		DatabaseManager.init(this);
		VolleyQueue.init(this);
		AudioPlayerProxy.startWorkThread();
	}

	public static Context getContext() {
		return mContext;
	}
}
