/*
 * Empty subclass exposing the library's WXCallbackActivity under this app's wxapi package.
 */
package com.dorbedor.music.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
