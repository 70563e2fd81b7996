// Stand-in for the Umeng social SDK's UMSsoHandler, because the Umeng SDKs are not served.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * A platform's single sign-on handler. The stand-in signs in without the platform's app, so
 * there is nothing to register and no result to take.
 */
public class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
