// Stand-in for the Umeng social SDK's WXCallbackActivity, because the Umeng SDKs are not served.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat returns to. The stand-in never calls WeChat, so there is nothing to take
 * and it closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
