// Stand-in for the Umeng social SDK's SHARE_MEDIA, because the Umeng SDKs are not served.
package com.umeng.socialize.bean;

/**
 * The platforms the app signs in with.
 */
public enum SHARE_MEDIA {
	/**
	 * Only two platforms here; the Umeng enum has many more, such as WEIXIN.
	 */
	SINA,
	QQ
}
