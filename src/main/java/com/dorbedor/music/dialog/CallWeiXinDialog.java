/*
 * Builds a confirm dialog on the shared base dialog: the right button copies a fixed account name
 * to the clipboard, closes itself and calls startWeiXin() on the host activity. The host is cast
 * to AboutUsActivity, so the dialog must be shown from that activity. The left button only closes
 * it.
 */
package com.dorbedor.music.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.dorbedor.music.activity.AboutUsActivity;

/**
 * 复制微信公众号
 */
public class CallWeiXinDialog extends BaseDailog {

	@Override
	public void initView() {
		super.initView();

		title.setText("提示");
		content.setText("复制微信公众账号成功，跳转到微信关注我们？");
		leftText.setText("稍后再说");
		rightText.setText("关注看见");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {

				//复制剪贴版
				if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText("看见音乐");
					}else {
					  android.content.ClipboardManager clip =
							(android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clipData = android.content.ClipData.newPlainText("", "看见音乐");
					clip.setPrimaryClip(clipData);
					}
				//关闭对话框
				dismiss();
				//启动微信
				((AboutUsActivity)activity).startWeiXin();
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
