// Stand-in for the Umeng update SDK's UmengUpdateAgent, because the Umeng SDKs are not served.
package com.umeng.update;

import android.content.Context;

/**
 * There is no update server, so every check answers "no update" (status 1, a response with
 * hasUpdate false) to the listener, at once.
 */
public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		if (sListener != null) {
			sListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
		}
	}

	/**
	 * Checks again; with no update there is nothing to install.
	 */
	public static void forceUpdate(Context context) {
		update(context);
	}
}
