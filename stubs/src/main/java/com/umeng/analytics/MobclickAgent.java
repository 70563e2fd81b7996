// Stand-in for the Umeng analytics SDK's MobclickAgent, because the Umeng SDKs are not served.
package com.umeng.analytics;

import android.content.Context;

/**
 * Takes the app's statistics calls and records nothing.
 */
public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
