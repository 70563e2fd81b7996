// Stand-in for the Umeng social SDK's QZoneSsoHandler, because the Umeng SDKs are not served.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QZone sign-on; the app id and key are not used by the stand-in.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
