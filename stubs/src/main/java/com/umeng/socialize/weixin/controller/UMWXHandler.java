// Stand-in for the Umeng social SDK's UMWXHandler, because the Umeng SDKs are not served.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat handler; the app id and secret are not used by the stand-in.
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * Does nothing: the stand-in sends shares nowhere, to WeChat Moments or otherwise.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
