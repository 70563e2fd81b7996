// Stand-in for the Umeng social SDK's UMSocialService, because the Umeng SDKs are not served.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and sharing without any platform. Sign-in is cancelled unless setTestAccount has given
 * an account, which every platform then hands back. A share keeps its content, readable with
 * getLastShare, and is sent nowhere.
 */
public class UMSocialService {

	/** The content of one share. */
	public static class Share {
		public final String text;
		public final String title;
		public final String imageUrl;
		public final String targetUrl;

		Share(String text, String title, String imageUrl, String targetUrl) {
			this.text = text;
			this.title = title;
			this.imageUrl = imageUrl;
			this.targetUrl = targetUrl;
		}
	}

	private static String sUid;
	private static String sAccessToken;
	private static String sScreenName;
	private static String sExpiresIn;
	private static Share sLastShare;

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareText;
	private String mShareTitle;
	private String mShareImageUrl;
	private String mTargetUrl;

	UMSocialService() {
	}

	/**
	 * For tests: the account every later sign-in returns. A null uid takes it away, so sign-in is
	 * cancelled again.
	 */
	public static void setTestAccount(String uid, String accessToken, String screenName,
			String expiresIn) {
		sUid = uid;
		sAccessToken = accessToken;
		sScreenName = screenName;
		sExpiresIn = expiresIn;
	}

	/**
	 * For tests: the content of the last openShare on any service, or null if none.
	 */
	public static Share getLastShare() {
		return sLastShare;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/**
	 * Calls onStart, then onComplete with the test account (keys uid, openid, access_token,
	 * expires_in) or, without one, onCancel.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		// onError is never called by this stub, while the Umeng SDK reports failed sign-ins
		// through it.
		if (sUid == null) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", sUid);
		value.putString("openid", sUid);
		value.putString("access_token", sAccessToken);
		value.putString("expires_in", sExpiresIn);
		listener.onComplete(value, platform);
	}

	/**
	 * Calls onStart, then onComplete with status 200 and the test account (keys uid,
	 * access_token, screen_name) or, without one, status -1 and null.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (sUid == null) {
			listener.onComplete(-1, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", sUid);
		info.put("access_token", sAccessToken);
		info.put("screen_name", sScreenName);
		listener.onComplete(200, info);
	}

	public void setShareContent(String text) {
		mShareText = text;
	}

	public void setShareTitle(String title) {
		mShareTitle = title;
	}

	public void setShareImage(String imageUrl) {
		mShareImageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	/**
	 * Keeps the content set so far as the last share; there is no share panel and nothing is
	 * sent. The flag changes nothing.
	 */
	public void openShare(Activity activity, boolean flag) {
		sLastShare = new Share(mShareText, mShareTitle, mShareImageUrl, mTargetUrl);
	}
}
