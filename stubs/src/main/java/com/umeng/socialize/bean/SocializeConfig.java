// Stand-in for the Umeng social SDK's SocializeConfig, because the Umeng SDKs are not served.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * A social service's settings.
 */
public class SocializeConfig {

	/**
	 * Always null: the stand-in signs in without starting another app, so no activity result
	 * belongs to an SSO handler.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
