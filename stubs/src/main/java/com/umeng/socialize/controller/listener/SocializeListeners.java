// Stand-in for the Umeng social SDK's SocializeListeners, because the Umeng SDKs are not served.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	/**
	 * Sign-in callbacks: onStart, then one of onComplete, onCancel or onError.
	 */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/**
	 * Account info callbacks: onStart, then onComplete with status 200 and the info, or another
	 * status and null.
	 */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}
}
