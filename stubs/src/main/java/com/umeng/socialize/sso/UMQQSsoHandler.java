// Stand-in for the Umeng social SDK's UMQQSsoHandler, because the Umeng SDKs are not served.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QQ sign-on; the app id and key are not used by the stand-in.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
