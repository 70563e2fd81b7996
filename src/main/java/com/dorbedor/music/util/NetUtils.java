/*
 * Asks the system connectivity service, through the application context, for the active network;
 * reports whether it is connected and, for Wi-Fi, whether its type is Wi-Fi.
 */
package com.dorbedor.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbedor.music.DorbedorApplication;

/**
 * State of the active network (needs ACCESS_NETWORK_STATE).
 */
public class NetUtils {

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) DorbedorApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvalible() {
		NetworkInfo info = getActiveNetworkInfo();
		// Having no active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为wifi
	 */
	public static boolean isWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
