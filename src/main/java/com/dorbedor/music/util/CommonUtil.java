/*
 * Helpers shared by screens: reads the status bar height from the platform resources, checks and
 * stores login-related preferences, and turns request failures into short toasts.
 */
package com.dorbedor.music.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;

public class CommonUtil {

	/**
	 * Height of the system status bar in pixels, 0 when the system does not define it.
	 */
	public static int getStatusHeight(Activity activity) {
		// Looks the dimension up by name in the android package; a returned id of 0 means the
		// dimension is absent.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 本地是否已有音乐基因: the "gene" preference holds the chosen genre ids, e.g. "1,4,6".
	 */
	public static boolean mineGeneIsExist() {
		// An absent key and an empty value both count as no gene.
		return !TextUtils.isEmpty(SharedPreferenceUtil.getString("gene", ""));
	}

	/**
	 * Makes sid the current session id and stores it, so DorbedorApplication restores it at the
	 * next start.
	 */
	public static void saveSessionId(String sid) {
		// The field is set before the preference write, so code in this process sees the new id at
		// once while apply writes to disk later.
		DorbedorApplication.SID = sid;
		SharedPreferenceUtil.put("sid", sid);
	}

	/**
	 * Tells the user that the server refused a request.
	 */
	public static void processErrorCode(int errorCode) {
		ToastUtil.shortShowText("请求失败(错误码:" + errorCode + ")");
	}

	/**
	 * Tells the user why a request got no reply.
	 */
	public static void processNetWorkError(Context context, VolleyError error) {
		// The checks start from the specific Volley error types; anything else, including server
		// errors, gets the generic text.
		if (error instanceof NoConnectionError) {
			ToastUtil.shortShowText(R.string.no_network_tip);
		} else if (error instanceof TimeoutError) {
			ToastUtil.shortShowText("网络连接超时");
		} else {
			ToastUtil.shortShowText("网络请求失败");
		}
	}
}
